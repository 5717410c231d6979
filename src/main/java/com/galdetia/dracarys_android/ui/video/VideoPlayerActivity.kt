/*
 * Plays one remote video full screen with GSYVideoPlayer on the ExoPlayer backend. Callers start
 * it through toVideoPlayerActivity, which puts the URL and title into the intent. onCreate reads
 * them, prefixes relative paths with the media host, selects the Exo2 play manager and runs init.
 * init configures the player, a Glide-loaded cover frame and orientation handling, then starts
 * playback. The pause, resume, destroy and back handlers drive the player and the shared
 * GSYVideoManager, and all but pause guard on a non-empty url because init returns before setting
 * up the player when no URL was passed.
 */
package com.galdetia.dracarys_android.ui.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galdetia.dracarys_android.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_video_player.*
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class VideoPlayerActivity : AppCompatActivity() {
    companion object {
        const val PARAM_URL = "param_url"
        const val PARAM_TITLE = "param_title"
        /**
         * The title defaults to "", but an explicit null still goes into the intent; onCreate
         * turns a missing or null extra into "".
         */
        fun toVideoPlayerActivity(context: Context, url: String, title: String? = "") {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(PARAM_URL, url)
            intent.putExtra(PARAM_TITLE, title)
            context.startActivity(intent)
        }
    }

    var url = ""
    var title = ""
    var orientationUtils: OrientationUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A missing URL becomes "", which init reports as a missing video and which the lifecycle
        // guards below check.
        url = intent.getStringExtra(PARAM_URL) ?: ""
        if (url.isNotEmpty()) {
            // Relative paths are resolved against the media host
            if (!url.startsWith("http")) {
                url = "https://media.example/$url"
            }
        }
        title = intent.getStringExtra(PARAM_TITLE) ?: ""
        // The play manager is set globally before init, so the player built there uses the Exo2
        // backend.
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        init()
    }

    private fun init() {
        if (url.isEmpty()) {
            Toast.makeText(this, "视频不存在!", Toast.LENGTH_SHORT).show()
            return
        }
        videoPlayer.setUp(url, true, title)
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadCover(imageView, url)

        // Automatic rotation and the builder's own orientation handling are switched off; this
        // instance is only toggled by the lock listener and released in onDestroy.
        orientationUtils = OrientationUtils(this, videoPlayer)
        GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
            .setUrl(url)
            .setCacheWithPlay(true)
            .setVideoTitle(title)
            .setNeedOrientationUtils(false)
            .setLockClickListener { _, lock ->
                orientationUtils?.isEnable = !lock
            }
            .build(videoPlayer)
        videoPlayer.titleTextView.visibility = View.VISIBLE
        videoPlayer.backButton.setOnClickListener { onBackPressed() }
        videoPlayer.fullscreenButton.visibility = View.GONE
        videoPlayer.startPlayLogic()
    }

    private fun loadCover(imageView: ImageView, url: String) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Glide decodes a still frame from the video URL at a fixed timestamp and centre-crops it
        // as the thumbnail shown before playback starts.
        Glide.with(applicationContext)
            .setDefaultRequestOptions(RequestOptions().frame(3000000).centerCrop())
            .load(url)
            .into(imageView)
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        // This mirrors init, which returns before setUp when the URL is empty.
        if (url.isNotEmpty()) {
            videoPlayer?.onVideoResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (url.isNotEmpty()) {
            videoPlayer?.apply {
                // releaseAllVideos acts on the shared manager, not only on this activity's player.
                GSYVideoManager.releaseAllVideos()
                orientationUtils?.releaseListener()
            }
        }
    }

    override fun onBackPressed() {
        if (url.isNotEmpty()) {
            videoPlayer?.apply {
                // Clearing the callbacks before finishing stops player events from reaching this
                // activity while it is torn down.
                videoPlayer.setVideoAllCallBack(null)
            }
        }
        super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Flags are reapplied each time focus returns, so the bars hide again after anything that
        // took focus away.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        // The LAYOUT flags lay content out as if the bars were absent so it does not shift, and
        // IMMERSIVE keeps them hidden until the user swipes from an edge.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

}

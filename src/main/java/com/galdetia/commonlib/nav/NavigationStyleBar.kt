/*
 * A ConstraintLayout title bar that, once its children are inflated, routes clicks on back, close
 * and three right-side controls to optional listener properties. The setters either store a
 * listener in those properties or look up a child view by id on each call and configure it, so
 * every id they use must exist in the inflated layout. When no back listener is set, tapping back
 * finishes the hosting Activity if the context is one. The listener setters may run before or
 * after inflation, because the click handlers read the properties at click time.
 */
package com.galdetia.commonlib.nav

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdetia.commonlib.R
import com.galdetia.commonlib.ext.setViewVisibilityV_G

class NavigationStyleBar @JvmOverloads
                   /**
                    * context is forced non-null with !!, so a null context throws at construction.
                    */
                   constructor(
                       context: Context?,
                       attrs: AttributeSet?,
                       defaultStyle:Int =0
    ):ConstraintLayout(context!!,attrs,defaultStyle) {

    var backListener:((View) -> Unit)?=null
    var closePageListener:((View) -> Unit)?=null
    var rightTxtListener:((View) -> Unit)?=null
    var rightBtnListener:((View) -> Unit)?=null
    var rightIvListener:((View) -> Unit)?=null


    // Click handlers read the listener properties when tapped, not when attached; back, tv_right
    // and btn_right use safe calls so a missing id is skipped, while iv_btn_right and iv_close
    // must be present.
    override fun onFinishInflate() {
        super.onFinishInflate()
        //初始化隐式点击事件回调
        //返回按钮
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
             if (backListener!=null){
                 backListener!!.invoke(it)
             }else{          //传递点击事件回调时不需要进行页面关闭控制
                 // Only an Activity context can be finished; with any other context the tap does
                 // nothing.
                 if (context is Activity){
                     (context as Activity).finish()
                 }
             }
        }
        //右侧文字-
        findViewById<TextView>(R.id.tv_right)?.setOnClickListener {
            if (rightTxtListener!=null)
                 rightTxtListener!!.invoke(it)
        }
        findViewById<Button>(R.id.btn_right)?.setOnClickListener {
            if (rightBtnListener!=null)
                rightBtnListener!!.invoke(it)
        }

        findViewById<ImageView>(R.id.iv_btn_right).setOnClickListener {
            if (rightIvListener!=null)
                rightIvListener!!.invoke(it)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // With no listener set, tapping close does nothing, unlike back.
            if (closePageListener!=null){
                closePageListener!!.invoke(it)
            }
        }

    }

    //设置导航栏背景颜色
    fun setNavigationBarBackgroudColor(color:Int){
        this.setBackgroundColor(color)
    }

    //设置返回按钮颜色
    fun setBackArrowColor(color:Int){
        findViewById<ImageView>(R.id.iv_back).setColorFilter(color)
    }

    //设置标题文字
    fun setTitle(title:String?,color:Int?=null){
        findViewById<TextView>(R.id.tv_title).text=title
        color?.let {
            findViewById<TextView>(R.id.tv_title).setTextColor(it)}
    }

    //设置返回按钮点击关闭页面
    fun setBackClickListener(activity:Activity){

        // This replaces the handler attached in onFinishInflate, so backListener is no longer
        // consulted after this call.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity.finish()
        }
    }

    fun setBackOnClickListener(l:(View)->Unit){
        backListener=l
    }

    fun setClosePageClickListener(l:(View)->Unit){
        closePageListener=l
    }

    fun setClosePageBtnVisible(flag: Boolean){
        findViewById<ImageView>(R.id.iv_close).setVisibility(this.visibility)
        // The final visibility follows flag: VISIBLE when true, GONE when false.
        findViewById<ImageView>(R.id.iv_close).setViewVisibilityV_G(flag)

    }

    //右侧文字按钮
    /**
     * 设置右侧文字按钮，如果icon不为空，icon方向默认为左侧
     * @param content 文本内容
     * @param direction icon方向
     *
     */
    fun setRightTxtBtn(content:String?="", color:Int?=null, icon:Int?=null, direction:IconDirection?=IconDirection.LEFT){

        // color is a color value rather than a resource id; passing the default empty content or
        // null clears tv_right's text.
        findViewById<TextView>(R.id.tv_right).text=content
        color?.let {
            findViewById<TextView>(R.id.tv_right).setTextColor(it)
        }
        // icon is a drawable resource id placed on one side only, which clears the other three
        // sides; a null direction leaves the existing drawables unchanged.
        icon?.let {
            when(direction){
                IconDirection.LEFT->findViewById<TextView>(R.id.tv_right).setCompoundDrawablesWithIntrinsicBounds(it,0,0,0)
                IconDirection.TOP->findViewById<TextView>(R.id.tv_right).setCompoundDrawablesWithIntrinsicBounds(0,it,0,0)
                IconDirection.RIGHT->findViewById<TextView>(R.id.tv_right).setCompoundDrawablesWithIntrinsicBounds(0,0,it,0)
                IconDirection.BOTTOM->findViewById<TextView>(R.id.tv_right).setCompoundDrawablesWithIntrinsicBounds(0,0,0,it)
                null->{}
            }
        }
    }

    fun setRightTxtClickListener(l:(View)->Unit){
        rightTxtListener=l
    }

    // Takes a raw View visibility constant such as View.GONE.
    fun setmRightTvVisibility(visiabel:Int){
        findViewById<TextView>(R.id.tv_right).setVisibility(visiabel)
    }

    fun rightTvPerformClick(){
        // Fires tv_right's click handler, so rightTxtListener runs if it is set.
        findViewById<TextView>(R.id.tv_right).performClick()
    }


    //右侧按钮view
    fun setRightBtn(content:String?=null, enable:Boolean?=null){
        // Each call makes btn_right visible; a null content or enable keeps the previous text or
        // enabled state.
        findViewById<Button>(R.id.btn_right).setVisibility(View.VISIBLE)
        content?.let {
            findViewById<Button>(R.id.btn_right).setText(it)
        }
        enable?.let {
            findViewById<Button>(R.id.btn_right).setEnabled(it)
        }

    }

    fun setRightBtnClickListener(l:(View)->Unit){
        rightBtnListener=l
    }

    fun setRightIv(@DrawableRes icon: Int, @ColorInt iconColor:Int?=null,visibility: Boolean?=false){
        findViewById<ImageView>(R.id.iv_btn_right).setImageResource(icon)
        iconColor?.let {
            findViewById<ImageView>(R.id.iv_btn_right).setColorFilter(it)
        }
        // visibility defaults to false and null also counts as false, so the icon stays GONE
        // unless true is passed.
        findViewById<ImageView>(R.id.iv_btn_right).setViewVisibilityV_G(visibility?:false)
    }


    fun setRightIvClickListener(l:(View)->Unit){
        rightIvListener=l
    }


    fun setRightIvVisibility(flag:Boolean){
        findViewById<ImageView>(R.id.iv_btn_right).setViewVisibilityV_G(flag)
    }


    // Side of tv_right on which setRightTxtBtn places its icon.
    enum class IconDirection{
        LEFT,TOP,RIGHT,BOTTOM
    }

}

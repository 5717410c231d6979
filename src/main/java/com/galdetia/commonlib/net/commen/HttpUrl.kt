/*
 * Holds the relative server paths that the app's network requests use, grouped by feature: login
 * and registration, tests, news, courses, user profile, forum, application filling and payment,
 * and teacher paper setting and marking. Each value is a fixed string that starts with /api/v1/
 * and has no scheme or host, so a caller has to resolve it against a base address. All values sit
 * on the companion object and are read as HttpUrl.URL_NAME with no instance; nothing here changes
 * at run time.
 */
package com.galdetia.commonlib.net.commen

/**
 * Has no members of its own, so creating an HttpUrl gives nothing to read; every path is on the
 * companion.
 */
class HttpUrl {

    companion object {

        /**
         * These are declared with val, not const val, so Java code reads them through getters such
         * as HttpUrl.Companion.getURL_CITY(), and Kotlin cannot use them as annotation arguments.
         */
        val URL_CITY = "/api/v1/public/city"//省市编码
        val URL_UPLOAD_HEADER = "/api/v1/user/avatar"//图片上传
        val URL_APP_VERSION = "/api/v1/app_version"//版本更新
        val URL_UPLOAD_LOG = "/api/v1/public/upload_log"//日志上传

        /**
         * 登录注册模块
         * */
        val URL_WX_LOGIN = "/api/v1/wx_login"//微信登录
        val URL_ACCOUNT_LOGIN = "/api/v1/login"//账号密码登录
        val URL_MOBILE_LOGIN = "/api/v1/mobile"//手机号密码登录
        val URL_SEND_CODE = "/api/v1/verify"//发送信息
        val URL_REGIST = "/api/v1/register"//注册
        val URL_LOGIN_OUT = "/api/v1/logout"//退出登录
        val URL_LOGIN_REFRESH = "/api/v1/refresh_token"//刷新token
        /**
         * This is /api/v1/wx_bind, a different string from URL_BIND_WX (/api/v1/user/bind_wx) in
         * the user module, so the two constants lead to different endpoints.
         */
        val URL_WX_LOGIN_BIND = "/api/v1/wx_bind"//绑定微信
        val URL_LOGIN_BIND_STU = "/api/v1/user/bind"//学生绑定
        /**
         * This is the student bind path with /teacher added, but it is written as its own literal,
         * so editing URL_LOGIN_BIND_STU does not change it.
         */
        val URL_LOGIN_BIND_TEACHER = "/api/v1/user/bind/teacher"//教师绑定

        /**
         * 测评模块
         */
        val URL_PAPER_LIST = "/api/v1/test/paper_list"//试卷列表
        val URL_DISTRICT_LIST = "/api/v1/public/paper_district"//试卷分区
        val URL_SUBJECT_LIST = "/api/v1/public/paper_subject"//试卷科目
        val URL_GRADE_LIST = "/api/v1/public/edu_grade"//试卷年纪
        val URL_PAPER_DETAIL = "/api/v1/test/do"//试卷题目的详情
        val URL_UPLOAD = "/api/v1/test/upload"//服务器上传
        val URL_SUBMIT_ANSWER = "/api/v1/test/submit"//提交答案
        val URL_MINE_PAPER = "/api/v1/test/my"//我的试卷
        val URL_PAPER_ANALYSISL = "/api/v1/test/analysis"//试卷解析
        val URL_ERROR_LIST = "/api/v1/test/question_error_lst"//错情列表
        val URL_COLLECTIONS_LIST = "/api/v1/test/collection_lst"//收藏的试题
        val URL_COLLECTION_QUESTION = "/api/v1/test/collection"//收藏试题
        val URL_USER_ANALYSIS = "/api/v1/test/user_analysis"//用户的情况
        /**
         * 资讯模块
         */
        val URL_NEWS_CATEGORY = "/api/v1/news/category"//资讯分区
        val URL_NEWS_LIST = "/api/v1/news/lst"//资讯列表
        val URL_THUMBS = "/api/v1/news/thumbs"//点赞
        val URL_COLLECTION = "/api/v1/news/col"//文章收藏
        val URL_NEWS_DETAIL = "/api/v1/news/detail"//咨询详情

        /**
         * 课程模块
         */
        val URL_COURSE_CATEGORY = "/api/v1/course/category"//课程分区
        val URL_COURSE_LIST = "/api/v1/course/lst"//课程列表
        val URL_STATISTIC_COURSE_RECORD = "/api/v1/course/record"//课程记录统计
        val URL_COURSE_HISTORY = "/api/v1/course/watch"//历史记录
        val URL_DELETE_COURSE_HISTORY = "/api/v1/course/del_watch"//删除记录
        val URL_COURSE_DETAIL = "/api/v1/course/detail"//课程详情
        val URL_COURSE_OTHER = "/api/v1/course/other"//其他专栏提品

        /**
         * This is the course-module favourite path, which differs from URL_COL_COURSE
         * (/api/v1/user/col_course) in the user module.
         */
        val URL_COLLECTION_COURSE = "/api/v1/course/col"//收藏课程

        val URL_COURSE_ORDER = "/api/v1/course/order"//课程订单

        /**
         * 用户信息模块
         * */
        val URL_GET_USER_INFO = "/api/v1/user/info"//获取用户信息
        val URL_EDIT_USER_INFO = "/api/v1/user/edit"//修改用户信息
        val URL_COL_COURSE = "/api/v1/user/col_course"//获取收藏课程
        val URL_COL_NEWS = "/api/v1/user/col_news"//获取收藏新闻
        val URL_BIND_MOBILE = "/api/v1/user/bind_mobile"//绑定手机号
        val URL_RESET_PWD = "/api/v1/user/reset_pwd"//重置密码
        val URL_BIND_WX = "/api/v1/user/bind_wx"//绑定微信
        /**
         * This string is the common prefix of the other /api/v1/user/... paths, but those are
         * separate literals and are not built from it, so it must stay exact.
         */
        val URL_DELETE_USER = "/api/v1/user"//注销用户

        /**
         * 论坛
         */
        val URL_FORUM_CATEGORYD = "/api/v1/forum/category"//论坛分类
        val URL_FORUM_LIST = "/api/v1/forum/discuss_list"//论坛
        val URL_FORUM_LIKES = "/api/v1/forum/praise"//点赞论坛
        val URL_FORUM_POST = "/api/v1/forum/new_post"//发帖
        val URL_FORUM_DETAIL = "/api/v1/forum/discuss_detail"//帖子详情
        val URL_FORUM_SUBSCRIBE = "/api/v1/forum/subscribe"//订阅

        //志愿填报
        val URL_AMBITION_LIST = "/api/v1/ambition/lst" //列表
        val URL_AMBITION_DETAIL = "/api/v1/ambition/detail" //详情
        val URL_AMBITION_CONSULTANT = "/api/v1/ambition/consultant" //志愿列表
        val URL_AMBITION_PROVINCE = "/api/v1/ambition/province" //省份列表
        val URL_AMBITION_SUBMIT_FORM = "/api/v1/ambition/form" //提交表单
        /**
         * Payment paths sit under /api/v1/pay/ rather than /api/v1/ambition/, although they belong
         * to this group.
         */
        val URL_AMBITION_AM_PAY = "/api/v1/pay/am_pay" //志愿支付
        val URL_AMBITION_PAY_INFO = "/api/v1/ambition/pay_info" //支付后的信息
        val URL_AMBITION_CHECK_ORDERSTATU = "/api/v1/ambition/form_before" //订单支付状态检测
        val URL_AMBITION_ORDER_QUERY = "/api/v1/pay/query" //订单支付后的查询
        val URL_AMBITION_GM = "/api/v1/gm/gm" //获取对话id
        /**
         * URL_AMBITION_ORDER_DETAIL and URL_AMBITION_ORDER_DELETE hold this same string, so the
         * path alone does not tell the three apart, and changing one leaves the other two as they
         * were.
         */
        val URL_AMBITION_ORDER_LIST = "/api/v1/user/order" //获取订单列表
        val URL_AMBITION_ORDER_CANCEL = "/api/v1/user/order/cancel" //取消订单
        val URL_AMBITION_ORDER_DETAIL = "/api/v1/user/order" //订单详情
        val URL_AMBITION_ORDER_DELETE = "/api/v1/user/order" //删除订单
        /**
         * URL_AMBITION_EVALUATE_SUBMIT holds this same string.
         */
        val URL_AMBITION_EVALUATE_List = "/api/v1/user/evaluate" //获取评价列表
        val URL_AMBITION_EVALUATE_SUBMIT = "/api/v1/user/evaluate" //提交评价
        /**
         * Both chat paths end in /chats but sit under different prefixes, gm and ambition, and
         * URL_AMBITION_GM is a separate /gm/gm path.
         */
        val URL_AMBITION_GM_CHATS = "/api/v1/gm/chats" //gm对话
        val URL_AMBITION_CONSULTANT_CHATS = "/api/v1/ambition/chats" //志愿师对话

        /**
         * 教师服务定组卷
         */
        val URL_PAPER_SUBJECT = "/api/v1/paper/subject" //管理员查看科目列表
        /**
         * This is the admin subject path with /teacher added, written as its own literal.
         */
        val URL_PAPER_SUBJECT_TEACHER = "/api/v1/paper/subject/teacher" //其他老师查看科目列表
        val URL_PAPER_SCHOOL_LIST = "/api/v1/school/list" //学校列表
        val URL_TEACH_GRADUATED = "/api/v1/graduated" //毕业年份列表
        val URL_TEACH_GRADE = "/api/v1/grade" //年级列表
        val URL_TEACH_CLASS_NUM = "/api/v1/class_num" //班级列表
        val URL_GRADE_USER_TYPE = "/api/v1/grade_user_type" //阅卷与组卷老师都能用
        val URL_PAPER_REGION = "/api/v1/paper/region" //区域
        val URL_PAPER_DIFFICULTY = "/api/v1/paper/difficulty" //难度级别
        val URL_PAPER_SELECT = "/api/v1/paper/select" //选题
        val URL_PAPER_TYPE = "/api/v1/paper/type" //试题类型
        val URL_PAPER_SECOND_POINT = "/api/v1/paper/second_point" //获取二级知识点
        val URL_CORRECT_LIST = "/api/v1/correct/list" //全部试卷
        /**
         * URL_CORRECT_MY_LIST, URL_CORRECT_MY and URL_CORRECT_MY_QUESTION share one description
         * but map to three different paths: /correct/my/list, /correct/my and
         * /correct/my/question.
         */
        val URL_CORRECT_MY_LIST = "/api/v1/correct/my/list" //我批改的试卷
        val URL_CORRECT_EVALUATE = "/api/v1/correct/evaluate" //评语请求列表
        /**
         * This is the base of the other correct paths in text only, since each of them is a full
         * literal of its own.
         */
        val URL_CORRECT = "/api/v1/correct" //批改试卷
        val URL_CORRECT_MY = "/api/v1/correct/my" //我批改的试卷
        val URL_CORRECT_SHEET_LIST = "/api/v1/correct/sheet/list" //答题卡列表
        val URL_CORRECT_SHEET = "/api/v1/correct/sheet" //答题卡详情
        val URL_CORRECT_MY_QUESTION = "/api/v1/correct/my/question" //我批改的试卷
        val URL_STUDENT_REPORT_WEAK_LIST = "/api/v1/student_report/weak/list" //班级薄弱点列表
        val URL_STUDENT_REPORT_WEAK = "/api/v1/student_report/weak" //班级薄弱点创建
        /**
         * Despite its name, this path lives under /api/v1/correct/ as /unchecked.
         */
        val URL_PAPERS_EDIT_PAPER_STATUS = "/api/v1/correct/unchecked" //修改状态
        val URL_STUDENT_LIST = "/api/v1/student_report/weak/student/list" //查看考试学生列表
        val URL_WEAK_INFO = "/api/v1/student_report/weak/student/info" //设置薄弱点列表
        val URL_STUDENT_REPORT_STATISTICS = "/api/v1/student_report/statistics" //查看报告
        val URL_STUDENT_REPORT_WEAK_STUDENT_SUBJECT = "/api/v1/student_report/weak/student/subject" //科目
        val URL_STUDENT_REPORT_WEAK_STUDENT_PAPER = "/api/v1/student_report/weak/student/paper" //试卷列表
        val URL_STUDENT_REPORT_EXPORT = "/api/v1/student_report/export" //导出
        /**
         * This path lives under the paper group, /api/v1/paper/checkpoint/create, and it ends this
         * section.
         */
        val URL_PAPER_CHECKPOINT_CREATE = "/api/v1/paper/checkpoint/create" //完成选题按钮
    }
}

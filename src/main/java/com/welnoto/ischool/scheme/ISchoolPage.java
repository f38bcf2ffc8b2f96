package com.welnoto.ischool.scheme;

import com.welnoto.ischool.activity.SlidingActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面名称 → 界面 的登记表。ischool://page/名称 打开的界面从 Intent extra "command_argument" 取参数。
 */
public interface ISchoolPage {
    /** 未登记的名称返回 null */
    Class<? extends SlidingActivity> getPage(String commandName);

    CommandInfo[] getPages();

    final class Factory implements ISchoolPage {
        private static final Map<String, Class<? extends SlidingActivity>> PAGES = new LinkedHashMap<>();

        static {
            // 一行登记一个页面：PAGES.put("页面名称", 界面.class);
            PAGES.put("SchoolManageActivity", com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity.class);
            PAGES.put("CongestionCheckActivity", com.welnoto.ischool.mvp.module.congestion_check.CongestionCheckActivity.class);
            PAGES.put("AttendanceClassDetailActivity", com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity.class);
            PAGES.put("NewAttendanceDetailBaseActivity", com.welnoto.ischool.mvp.module.attendance.detail.NewAttendanceDetailBaseActivity.class);
            PAGES.put("AttendanceManageActivity", com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity.class);
            PAGES.put("AttendanceClassListActivity", com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity.class);
            PAGES.put("InteractiveClassActivity", com.welnoto.ischool.activity.InteractiveClassActivity.class);
            PAGES.put("InteractiveClassActivityForTV", com.welnoto.ischool.activity.InteractiveClassActivityForTV.class);
            PAGES.put("PlayLiveVideoActivity", com.welnoto.ischool.activity.PlayLiveVideoActivity.class);
            PAGES.put("SchoolActivity", com.welnoto.ischool.activity.SchoolActivity.class);
            PAGES.put("QRCodeActivity", com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity.class);
            PAGES.put("ScoreDetailsActivity", com.welnoto.ischool.activity.ScoreDetailsActivity.class);
            PAGES.put("ChildScoreActivity", com.welnoto.ischool.activity.ChildScoreActivity.class);
            PAGES.put("ChildInfoActivity", com.welnoto.ischool.activity.ChildInfoActivity.class);
            PAGES.put("IschoolSettingActivity", com.welnoto.ischool.activity.IschoolSettingActivity.class);
            PAGES.put("ResetPwdActivity", com.welnoto.ischool.activity.ResetPwdActivity.class);
            PAGES.put("SafeMomentActivity", com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentActivity.class);
            PAGES.put("LearnBagHomeActivity", com.welnoto.ischool.mvp.module.learn_bag.LearnBagHomeActivity.class);
            PAGES.put("QAQuestionActivity", com.welnoto.ischool.activity.QAQuestionActivity.class);
            PAGES.put("HonorActivity", com.welnoto.ischool.mvp.module.honor.HonorActivity.class);
            PAGES.put("NewCircleBaseActivity", com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.class);
            PAGES.put("SignedActivity", com.welnoto.ischool.mvp.module.signed.SignedActivity.class);
            PAGES.put("HonorLegacyActivity", com.welnoto.ischool.mvp.module.honor.HonorLegacyActivity.class);
            PAGES.put("SendTopicMenuActivity", com.welnoto.ischool.mvp.module.sendTopic.SendTopicMenuActivity.class);
            PAGES.put("CircleDetailActivity", com.welnoto.ischool.activity.CircleDetailActivity.class);
            PAGES.put("MyChildActivity", com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity.class);
            PAGES.put("ChatGroupActivity", com.welnoto.ischool.activity.ChatGroupActivity.class);
            PAGES.put("ContactListActivity", com.welnoto.ischool.activity.ContactListActivity.class);
        }

        private static final Factory INSTANCE = new Factory();

        public static ISchoolPage getInstance() {
            return INSTANCE;
        }

        @Override
        public Class<? extends SlidingActivity> getPage(String commandName) {
            return commandName == null ? null : PAGES.get(commandName);
        }

        @Override
        public CommandInfo[] getPages() {
            CommandInfo[] infos = new CommandInfo[PAGES.size()];
            int i = 0;
            for (String name : PAGES.keySet()) {
                infos[i++] = new CommandInfo(name, 1);
            }
            return infos;
        }
    }
}

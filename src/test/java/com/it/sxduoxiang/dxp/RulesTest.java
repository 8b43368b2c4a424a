package com.it.sxduoxiang.dxp;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.it.sxduoxiang.dxp.activity.PhoneActivity;
import com.it.sxduoxiang.dxp.activity.PlayActivity;
import com.it.sxduoxiang.dxp.comment.CommentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends DxpTestBase {

    @Test
    public void bindPhoneChecksEachFieldAndShowsTheServersRefusal() throws Exception {
        com.it.sxduoxiang.dxp.util.SystemInfoUtil.updateSystemInfo(com.it.sxduoxiang.dxp.util.SystemInfoUtil.dxp_wxUnionid, "union-new");
        PhoneActivity phone = start(PhoneActivity.class);
        ((EditText) phone.findViewById(R.id.et_mobile)).setText("13900000008");
        ((EditText) phone.findViewById(R.id.et_passwd1)).setText("short");
        phone.onClickLogin(null);
        assertEquals("密码要求6-30位字符", ((TextInputLayout) phone.findViewById(R.id.til_passwd1)).getError());
        ((EditText) phone.findViewById(R.id.et_passwd1)).setText("longenough");
        ((EditText) phone.findViewById(R.id.et_yanzheng)).setText("123456");
        phone.onClickLogin(null);
        assertEquals("验证码错误", ((TextInputLayout) phone.findViewById(R.id.til_yanzheng)).getError());

        phone.findViewById(R.id.yanzhengma).performClick();
        waitFor("sms code", () -> server.lastSmsCode("13900000008") != null);
        Thread.sleep(200);
        String wrong = server.lastSmsCode("13900000008").equals("000000") ? "111111" : "000000";
        ((EditText) phone.findViewById(R.id.et_yanzheng)).setText(wrong);
        phone.onClickLogin(null);
        waitFor("refusal", () -> "验证码错误".equals(lastToast()));
        assertTrue(!phone.isFinishing());
    }

    @Test
    public void commentsPageByTimeAndShowTheEndOfTheList() throws Exception {
        loginAs("union-p1");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) server.data.comment("v2", "p2", "评论" + i, now - (i + 1) * 60_000L);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).get();
        ListView list = new ListView(activity);
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message message) {
                ((CommentAdapter) message.obj).updateDate();
            }
        };
        CommentAdapter adapter = new CommentAdapter(activity, handler, "v2", list);
        list.setAdapter(adapter);
        waitFor("first page", () -> adapter.getCount() == 10);
        assertTrue(texts(adapter.getView(0, null, list)).contains("评论0"));
        java.lang.reflect.Method next = CommentAdapter.class.getDeclaredMethod("initListDate", String.class);
        next.setAccessible(true);
        next.invoke(adapter, "v2");
        waitFor("second page", () -> adapter.getCount() == 12);
        assertTrue(texts(adapter.getView(11, null, list)).contains("评论11"));
        assertEquals(1, list.getFooterViewsCount());
        assertTrue(texts(((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(12, null, list)).contains("没有更多评论了"));
    }
}

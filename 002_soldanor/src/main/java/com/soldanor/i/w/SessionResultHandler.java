package com.soldanor.i.w;

import com.soldanor.codec.ResultCallback;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.dispatch.SessionResult;
import com.soldanor.dispatch.SessionTask;
import com.soldanor.dispatch.SubscriptionUpdater;

public class SessionResultHandler extends ResultCallback {
    //==================================================
    final SessionTask task;


    //==================================================
    public SessionResultHandler(SessionTask task, PendingCall pendingCall) {
        super(pendingCall);
        this.task = task;
    }

    //==================================================
    public void startNextSession(String key) {
        SessionResult result = SubscriptionUpdater.invokeTakeNextUpdate(this.task.client, SessionTask.getRequest(this.task));
        if (result != null) {
            SubscriptionUpdater.getTaskExecutor(this.task.client).submit(new SessionTask(this.task.client, result.session, SessionTask.getRequest(this.task), result.persistent, a));
        }
        getFuture().cancel();
    }


    //==================================================
    @Override
    public void onResult(Object object) {
        startNextSession((String) object);
    }


    //==================================================
    // constant, stored encoded and decoded at class load
    //==================================================
    private static final String a;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 66;
                    break;
                case 5:
                    key = 8;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (67 ^ key));
            index++;
        } while (index < chars.length);
        a = new String(chars).intern();
    }
}

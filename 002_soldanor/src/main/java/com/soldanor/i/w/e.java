package com.soldanor.i.w;

import com.soldanor.codec.ResultCallback;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.dispatch.SessionResult;
import com.soldanor.dispatch.SessionTask;
import com.soldanor.dispatch.SubscriptionUpdater;

public class e extends ResultCallback {
    //==================================================
    final SessionTask S;


    //==================================================
    public e(SessionTask session, PendingCall pendingCall) {
        super(pendingCall);
        this.S = session;
    }

    //==================================================
    public void C(String key) {
        SessionResult result = SubscriptionUpdater.invokeTakeNextUpdate(this.S.client, SessionTask.getRequest(this.S));
        if (result != null) {
            SubscriptionUpdater.getTaskExecutor(this.S.client).submit(new SessionTask(this.S.client, result.session, SessionTask.getRequest(this.S), result.persistent, a));
        }
        getFuture().cancel();
    }


    //==================================================
    @Override
    public void onResult(Object object) {
        C((String) object);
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

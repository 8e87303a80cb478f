package com.soldanor.i.w;

class e extends com.soldanor.u.e.w {
    //==================================================
    final ke S;


    //==================================================
    e(ke session, u pendingCall) {
        super(pendingCall);
        this.S = session;
    }

    //==================================================
    public void C(String key) {
        w result = fc.m(this.S.I, ke.E(this.S));
        if (result != null) {
            fc.d(this.S.I).j(new ke(this.S.I, result.A, ke.E(this.S), result.z, a));
        }
        e().r();
    }


    //==================================================
    @Override
    public void d(Object object) {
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

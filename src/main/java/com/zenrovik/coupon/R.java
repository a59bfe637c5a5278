package com.zenrovik.coupon;

public final class R {

    private R() {
    }

    public final static class drawable {
        private drawable() {}
        public final static int coupon_close_white=2131231017;
    }
}

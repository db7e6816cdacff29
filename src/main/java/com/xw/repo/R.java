package com.xw.repo;

public final class R {
    private R() {}

    public static final class attr {
        public static final int x_clearDrawable = 2130903822;
        public static final int x_disableClear = 2130903823;
        public static final int x_disableEmoji = 2130903824;
        public static final int x_hidePwdDrawable = 2130903825;
        public static final int x_pattern = 2130903826;
        public static final int x_separator = 2130903827;
        public static final int x_showPwdDrawable = 2130903828;
        public static final int x_togglePwdDrawableEnable = 2130903829;

        private attr() {}
    }

    public static final class drawable {
        public static final int x_et_svg_ic_clear_24dp = 2131165460;
        public static final int x_et_svg_ic_hide_password_24dp = 2131165461;
        public static final int x_et_svg_ic_show_password_24dp = 2131165462;

        private drawable() {}
    }

    public static final class styleable {
        public static final int[] XEditText = {attr.x_clearDrawable, attr.x_disableClear, attr.x_disableEmoji, attr.x_hidePwdDrawable, attr.x_pattern, attr.x_separator, attr.x_showPwdDrawable, attr.x_togglePwdDrawableEnable};
        public static final int XEditText_x_clearDrawable = 0;
        public static final int XEditText_x_disableClear = 1;
        public static final int XEditText_x_disableEmoji = 2;
        public static final int XEditText_x_hidePwdDrawable = 3;
        public static final int XEditText_x_pattern = 4;
        public static final int XEditText_x_separator = 5;
        public static final int XEditText_x_showPwdDrawable = 6;
        public static final int XEditText_x_togglePwdDrawableEnable = 7;

        private styleable() {}
    }
}

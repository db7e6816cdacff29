package androidx.cardview;

/**
 * 卡片
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardBackgroundColor = 0x7f030072;
        public static final int cardCornerRadius = 0x7f030073;
        public static final int cardElevation = 0x7f030074;
        public static final int cardMaxElevation = 0x7f030076;
        public static final int cardPreventCornerOverlap = 0x7f030077;
        public static final int cardUseCompatPadding = 0x7f030078;
        public static final int cardViewStyle = 0x7f030079;
        public static final int contentPadding = 0x7f0300d1;
        public static final int contentPaddingBottom = 0x7f0300d2;
        public static final int contentPaddingLeft = 0x7f0300d3;
        public static final int contentPaddingRight = 0x7f0300d4;
        public static final int contentPaddingTop = 0x7f0300d5;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 0x7f050034;
        public static final int cardview_light_background = 0x7f050035;
        public static final int cardview_shadow_end_color = 0x7f050036;
        public static final int cardview_shadow_start_color = 0x7f050037;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow = 0x7f060056;
        public static final int cardview_default_elevation = 0x7f060057;
        public static final int cardview_default_radius = 0x7f060058;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 0x7f11000d;
        public static final int CardView = 0x7f1100d9;
        public static final int CardView_Dark = 0x7f1100da;
        public static final int CardView_Light = 0x7f1100db;
    }

    public static final class styleable {
        private styleable() {}

        /**
         * Index of the minimum height attribute of the card.
         */
        public static final int CardView_android_minHeight = 0x00000001;

        /**
         * Index of the minimum width attribute of the card.
         */
        public static final int CardView_android_minWidth = 0x00000000;

        /**
         * The background color for the card.
         */
        public static final int CardView_cardBackgroundColor = 0x00000002;

        /**
         * The radius of the corners of the card.
         */
        public static final int CardView_cardCornerRadius = 0x00000003;

        /**
         * The initial elevation for the card.
         */
        public static final int CardView_cardElevation = 0x00000004;

        /**
         * The maximum elevation for the card.
         */
        public static final int CardView_cardMaxElevation = 0x00000005;

        /**
         * When this value is set, the CardView will prevent overlapping corners.
         */
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;

        /**
         * When this value is set, the CardView will add extra padding to content area of the card.
         */
        public static final int CardView_cardUseCompatPadding = 0x00000007;

        /**
         * The paddings applied to the contents of CardView in all directions.
         */
        public static final int CardView_contentPadding = 0x00000008;

        /**
         * The padding applied to the contents of CardView at the bottom.
         */
        public static final int CardView_contentPaddingBottom = 0x00000009;

        /**
         * The padding applied to the contents of CardView in the left side.
         */
        public static final int CardView_contentPaddingLeft = 0x0000000a;

        /**
         * The padding applied to the contents of CardView in the right side.
         */
        public static final int CardView_contentPaddingRight = 0x0000000b;

        /**
         * The padding applied to the contents of CardView at the top.
         */
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f030072, 0x7f030073,
                0x7f030074, 0x7f030076, 0x7f030077, 0x7f030078,
                0x7f0300d1, 0x7f0300d2, 0x7f0300d3, 0x7f0300d4,
                0x7f0300d5
        };
    }
}

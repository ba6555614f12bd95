/*
 * Holds thirty-four fixed int values, resId01 to resId34, for the ad business module, with no
 * methods or logic. Each field is a public static final int set from a literal, which makes it a
 * compile-time constant that Java copies into every class that reads it. A changed value therefore
 * only reaches other classes after they are recompiled.
 */
package com.dratetia.support.ad.business;

/**
 * 广告业务模块使用的资源值
 */
public final class AdResourceIds {
    /**
     * The numbering of the names does not follow the order of the values: resId13 holds a larger
     * value than resId14. Code must refer to a field by its name and must not rely on the
     * sequence.
     */
    public static final int resId01 = 2131230891;
    public static final int resId02 = 2131230794;
    public static final int resId03 = 2131230799;
    public static final int resId04 = 2131230827;
    public static final int resId05 = 2131230828;
    public static final int resId06 = 2131230873;
    public static final int resId07 = 2131230849;
    public static final int resId08 = 2131230889;
    public static final int resId09 = 2131230890;
    public static final int resId10 = 2131230909;
    public static final int resId11 = 2131230910;
    public static final int resId12 = 2131230911;
    public static final int resId13 = 2131230913;
    public static final int resId14 = 2131230912;
    public static final int resId15 = 2131230914;
    public static final int resId16 = 2131231129;
    public static final int resId17 = 2131231188;
    public static final int resId18 = 2131231167;
    public static final int resId19 = 2131231592;
    public static final int resId20 = 2131231716;
    public static final int resId21 = 2131231594;
    public static final int resId22 = 2131231593;
    public static final int resId23 = 2131231595;
    public static final int resId24 = 2131231619;
    public static final int resId25 = 2131231801;
    public static final int resId26 = 2131231799;
    public static final int resId27 = 2131231802;
    public static final int resId28 = 2131232128;
    public static final int resId29 = 2131232085;
    public static final int resId30 = 2131232165;
    public static final int resId31 = 2131232166;
    public static final int resId32 = 2131232167;
    public static final int resId33 = 2131232168;
    public static final int resId34 = 2131232169;
}

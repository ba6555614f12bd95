// Stand-in for the device-risk SDK's hidden-string call that gives the device-id binder its descriptor; it decodes nothing.
package cn.tongdun.android.shell.oo00ox0o00x00xo0ox0xx;

public class oxo00ooxo {

    /**
     * Returns the three parts joined as they are.
     */
    public static String oo00ox0o00x00xo0ox0xx(String first, String second, String third) {
        return first + second + third;
    }
}

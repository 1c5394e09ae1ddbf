package ku6.ku6uploadlibrary;

/**
 * 資源自動分發Clsas
 */
public final class R{

    public R() {
    }

    public static final class string {
        public static final int app_name = 0x7f070021;
        public string() {
        }
    }

}

// Stand-in for the app's backend (cannot be had here): a refused call -> {success:false, err_code, err_msg}.
package backend;

class Fail extends Exception {
    final String code;
    final String msg;

    Fail(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    /** a plain refusal (code "000001") */
    Fail(String msg) {
        this("000001", msg);
    }
}

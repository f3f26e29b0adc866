// Stand-in for the app's backend (cannot be had here): bytes sent as they are, without the envelope.
package backend;

class Raw {
    final byte[] bytes;
    final String mime;

    Raw(byte[] bytes, String mime) {
        this.bytes = bytes;
        this.mime = mime;
    }
}

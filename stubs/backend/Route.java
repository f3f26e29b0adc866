// Stand-in for the app's backend (cannot be had here): one call's handler; its result becomes the envelope's data.
package backend;

interface Route {
    Object handle(Req q) throws Fail;
}

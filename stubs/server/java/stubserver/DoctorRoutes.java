package stubserver;

/** Routes of the server stand-in for this part of the app (see StubServer). */
class DoctorRoutes {
    static void register(StubServer s) {
    }
}

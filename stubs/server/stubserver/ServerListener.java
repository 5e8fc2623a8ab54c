package stubserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Runs the stub server for the whole test run (surefire's "listener" property), in the app class
 * loader, outside Robolectric's sandbox.
 */
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StubServer.stop();
    }
}

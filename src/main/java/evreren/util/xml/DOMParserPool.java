/*
 * Keeps one shared pool of Xerces DOMParser objects so they can be reused. Idle parsers sit in a
 * synchronized map keyed 0 to size-1 and act as a stack: acquire takes the highest key or builds a
 * new parser, and release stores at key size. A daemon thread trims the pool every ten minutes.
 */
package evreren.util.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;

public class DOMParserPool implements ObjectPool {
    private static Map DOMParsers =
        Collections.synchronizedMap(new HashMap());
    private static DOMParserPool thePool = new DOMParserPool();

    private DOMParserPool(){
        // trims the idle parsers in the background; a daemon, so it does not keep the JVM alive
        ShrinkThread shrinkThread = new ShrinkThread(this);
        shrinkThread.setDaemon(true);
        shrinkThread.start();
    }

    public static DOMParserPool getInstance() throws Exception {
        return thePool;
    }

    public Object acquireObject() {
        return acquireDOMParser();
    }

    private synchronized DOMParser acquireDOMParser() {
        int size = DOMParsers.size();
        if (size > 0) {
            // Taking key size-1 keeps the keys contiguous, which release and shrink rely on; with
            // keys 0, 1, 2 this returns parser 2.
            return (DOMParser) DOMParsers.remove(new Integer(size-1));
        }
        return  new DOMParser();
    }

    public void releaseObject(Object usedParser) {
        releaseDOMParser((DOMParser) usedParser);
    }

    private synchronized void releaseDOMParser(DOMParser usedParser) {
        int size = DOMParsers.size();
        DOMParsers.put(new Integer(size),usedParser);
    }

    class ShrinkThread extends Thread {
        private DOMParserPool pool;
        private long waitTime = 600000L;

        ShrinkThread(DOMParserPool pool) {
            this.pool = pool;
        }

        public void run() {
            while (true) {
                try {
                    sleep(waitTime);
                } catch (InterruptedException ex) {}
                pool.shrink();
            }
        }
    }

    public synchronized void shrink() {
        int size = DOMParsers.size();
        // Drops the highest keys until at most four idle parsers remain.
        while (size > 4) {
            DOMParsers.remove(new Integer(size-1));
            size--;
        }
    }

}

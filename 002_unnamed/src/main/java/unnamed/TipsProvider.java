/*
 * Serves text tips from a list kept in the SystemStore under TIPS, seeded from the tips resource
 * on first use. getInstance lazily builds the single instance, which loads the text and splits it
 * into lines. requestUpdate asks for a newer list with a conditional GET. onResponse then replaces
 * the tips in memory, persists them and stores the returned tag as the next If-Modified-Since
 * value.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class TipsProvider implements LoadCallback {

    private static TipsProvider instance = null;
    private String[] tips = null;
    private int tipIndex = 0;
    private int tipCount = 0;
    private static Random random = new Random();

    private TipsProvider() {
        loadTips();
    }

    public synchronized static TipsProvider getInstance() {
        if(instance == null) {
            instance = new TipsProvider();
        }
        return instance;
    }

    private void loadTips() {
        SystemStore store = SystemStore.getInstance();
        byte[] raw = store.load("TIPS");
        if(raw == null) {
            raw = StreamUtil.readAll(getClass().getResourceAsStream("/" + "tips"));
            store.save("TIPS", raw);
        }
        parseTips(raw);
    }

    private void parseTips(final byte[] raw) {
        try {
            String text = new String(raw, "utf-8");
            tips = StringUtil.split(text, '\n');
        } catch (UnsupportedEncodingException e) {
        }
        // Every parse, including one of downloaded text, restarts the sequence at index 0.
        tipCount = tips.length;
        tipIndex = 0;
    }

    public String nextTip(final boolean random) {
        if(random) {
            // The remainder is taken before abs, which keeps the index between 0 and tipCount-1.
            // For example, nextInt -7 with 5 tips gives -2, then 2.
            tipIndex = Math.abs(TipsProvider.random.nextInt() % tipCount);
        }else {
            // Sequential mode advances before reading, so after a parse the first tip returned is
            // index 1; with 3 tips the order is 1, 2, 0, 1.
            if (tipIndex >= tipCount - 1) {
                tipIndex = 0;
            } else {
                tipIndex++;
            }
        }
        return tips[tipIndex];
    }

    public void requestUpdate() {
        HttpRequest request = new HttpRequest(AppState.tipsUrl, AppState.host, AppState.port,
                "GET", null);
        byte[] t = SystemStore.getInstance().load("lastmodify_tips");
        if(t != null) {
            try {
                String date = new String(t, "utf-8");
                request.addHeader("If-Modified-Since", date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        request.setListener(this);
        Dispatcher.getInstance().send(request, false);
    }

    public void onDone() {
    }

    public void onError(int errorID, String text) {
    }

    public void onResponse(byte[] response, String dt) {
        if(response == null) {
            return; // keep silence
        }
        parseTips(response);
        try {
            SystemStore.getInstance().save("TIPS", response);
            SystemStore.getInstance().save("lastmodify_tips", dt.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package sdk.sugar.bridge;

import android.content.Intent;

/**
 * A bridge SugarActivity keeps per type: sharing, sign-in and sign-out, and activity results.
 */
public interface SugarBridge {
    /**
     * The default bridge uses only mime, name and data.
     */
    void share(int type, String name, String data, String mime, String ext);

    void signIn();

    void signOut();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

package sdk.sugar.bridge;

import android.content.Intent;

import com.teltano.sugar.SugarActivity;

/**
 * The default bridge: shares through Android's share sheet, name as the subject and data as the
 * text. It has no sign-in of its own.
 */
public class SugarBridgeImpl implements SugarBridge {
    private final SugarActivity activity;

    public SugarBridgeImpl(SugarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void share(int type, String name, String data, String mime, String ext) {
        // type and ext are not used here.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, data);
        // A chooser titled with the name, so the user picks the receiving app every time.
        activity.startActivity(Intent.createChooser(intent, name));
    }

    /**
     * Empty because this bridge has no sign-in; sign-in, sign-out and activity results do nothing.
     */
    @Override
    public void signIn() {
    }

    @Override
    public void signOut() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

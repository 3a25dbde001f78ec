package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.meldelia.levelup.core.ui.view.BarcodeEncoder;
import com.meldelia.levelup.core.ui.view.CodeImageFactory;
import com.meldelia.levelup.core.ui.view.CodeRenderer;
import com.meldelia.levelup.core.ui.view.LevelUpCodeView;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.util.QrCodeGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Used to render and show a QR code.
 */
public abstract class AbstractQrCodeFragment extends AbstractContentFragment {

    /**
     * A listener that can be registered with {@link LevelUpCodeView} to receive status updates on the code image
     * load.
     */
    private final LevelUpCodeView.OnCodeLoadListener mCodeLoadListener = new LevelUpCodeView.OnCodeLoadListener() {
        @Override
        public void onCodeLoad(final boolean success) {
            setLoading(!success);
        }
    };

    /**
     * {@link BarcodeEncoder} used for QR code generation.
     */
    protected BarcodeEncoder mQrCodeSource;

    /**
     * Renderer used for the code.
     */
    protected CodeRenderer mCodeRenderer;

    /**
     * QR code view.
     */
    LevelUpCodeView mCodeView;

    /**
     * Loads the code.
     */
    protected abstract void loadCode();

    /**
     * Returns whether or not the code has been loaded yet.
     * 
     * @return whether or not the code has been loaded yet
     */
    protected abstract boolean isCodeLoaded();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass may assign mQrCodeSource before this runs to supply its own source. Only a
        // null source is replaced by a QrCodeGenerator.
        if (null == mQrCodeSource) {
            mQrCodeSource = new QrCodeGenerator();
        }

        // The renderer is rebuilt on every call and wraps the source current at this point. A
        // source assigned afterwards is not used by it.
        mCodeRenderer = new CodeRenderer(mQrCodeSource, new CodeImageFactory());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCodeView = (LevelUpCodeView) ViewFinder.findViewById(view, IdResources.levelup_code);
        // The listener is cleared again in onDestroyView(), which dereferences mCodeView. That relies on this
        // method having run first.
        mCodeView.setOnCodeLoadListener(mCodeLoadListener);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        mCodeView.setOnCodeLoadListener(null);
    }

}

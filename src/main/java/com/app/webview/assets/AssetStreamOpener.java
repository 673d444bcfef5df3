package com.app.webview.assets;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the asset that a URL under a client's prefix names; handed in by the library's caller,
 * which may for example decrypt the stored asset on the way.
 */
public interface AssetStreamOpener {
    InputStream openAsset(AssetManager assets, String path) throws IOException;
}

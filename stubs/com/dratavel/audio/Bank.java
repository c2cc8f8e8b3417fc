// Stand-in for a sound engine bank: opens the bank file (a path or an app asset) and returns null
// when it cannot be opened. The sounds it holds are names only.
package com.dratavel.audio;

import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class Bank {
    final String name;

    private Bank(String name) {
        this.name = name;
    }

    public static Bank newBank(String path) {
        return newBank(path, PathType.Default);
    }

    public static Bank newBank(String path, PathType pathType) {
        if (path == null) {
            return null;
        }
        if (pathType == PathType.FileSystem) {
            if (!new File(path).isFile()) {
                return null;
            }
        } else {
            try {
                InputStream in = Ck.context.getAssets().open(path);
                in.close();
            } catch (Exception e) {
                return null;
            }
        }
        Log.d("Ck", "bank loaded " + path);
        return new Bank(path);
    }

    public void destroy() {
        Log.d("Ck", "bank destroyed " + name);
    }
}

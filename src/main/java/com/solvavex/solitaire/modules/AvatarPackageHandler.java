package com.solvavex.solitaire.modules;

import android.content.Context;
import android.net.Uri;

import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.service.GPService;
import com.solvavex.solitaire.tourney.OpponentsDbHelper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

/**
 * Fetches the opponents' avatar pictures from the avatar CDN one at a time, on the idle screens
 * that call checkQueue (tourney tree, cooldown), and marks the opponents whose picture arrived.
 */
public class AvatarPackageHandler implements IModule {

    private static final String DIR_AVATARS = "avatars";

    private final Context context;
    private final Queue<String> queue = new ArrayDeque<>();
    /**
     * Picture key whose download was last started; checked on the next checkQueue.
     */
    private String pending;

    public AvatarPackageHandler(Context context) {
        this.context = context;
    }

    /**
     * @return where the avatar of this picture key is stored
     */
    public static File getAvatarFile(Context context, String picture) {
        return new File(new File(context.getFilesDir(), DIR_AVATARS), picture + ".png");
    }

    @Override
    public void onCreate() {
        OpponentsDbHelper db = new OpponentsDbHelper(context);
        queue.addAll(db.getMissingAvatars());
        db.close();
        Logger.d("avatars missing " + queue.size());
    }

    /**
     * Records the avatar started last time if it has arrived, then starts the next download
     * while online.
     */
    public void checkQueue() {
        if (pending != null) {
            if (getAvatarFile(context, pending).exists()) {
                OpponentsDbHelper db = new OpponentsDbHelper(context);
                db.setHasAvatar(pending, true);
                db.close();
            }
            pending = null;
        }
        if (queue.isEmpty() || !ConnectivityUtils.hasNetworkConnection(context)) {
            return;
        }
        pending = queue.poll();
        File file = getAvatarFile(context, pending);
        file.getParentFile().mkdirs();
        context.startService(GPService.getDownloadFileIntent(context, UrlConfig.CDN_AVATAR.get() + Uri.encode(pending) + ".png", file.getAbsolutePath()));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        queue.clear();
    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}

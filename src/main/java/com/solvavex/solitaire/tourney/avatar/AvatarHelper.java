package com.solvavex.solitaire.tourney.avatar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.PicassoAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.PlaceholderAvatar;

import java.io.File;

/**
 * Picks the avatar source of a player: the Facebook picture of a player with a Facebook id, the
 * stored picture of an opponent whose avatar package arrived, otherwise one of the app's
 * placeholders (the opponent's chosen from its picture key, so it stays the same).
 */
public class AvatarHelper {

    private static final int[] OPPONENT_AVATARS = {R.drawable.avatar_ai_1, R.drawable.avatar_ai_2,
            R.drawable.avatar_ai_3, R.drawable.avatar_ai_4};

    public static IAvatar getHandler(Player player, Context context, IAvatar.ProfileSize size) {
        int placeholder = getPlaceholder(player);
        if (!TextUtils.isEmpty(player.getFacebookId())) {
            int px = context.getResources().getDimensionPixelSize(size == IAvatar.ProfileSize.large
                    ? R.dimen.avatar_size_large : R.dimen.avatar_size_small);
            return new PicassoAvatar(context, FacebookHelper.getProfilePictureUrl(player.getFacebookId(), px), placeholder);
        }
        if (player.hasAvatar() && player.getPicture() != null) {
            File file = AvatarPackageHandler.getAvatarFile(context, player.getPicture());
            if (file.exists()) {
                return new PicassoAvatar(context, Uri.fromFile(file).toString(), placeholder);
            }
        }
        return new PlaceholderAvatar(placeholder);
    }

    private static int getPlaceholder(Player player) {
        if (player instanceof User) {
            return R.drawable.drawing_avatar_player;
        }
        if (player.getPicture() == null) {
            return R.drawable.drawing_avatar_opponent;
        }
        return OPPONENT_AVATARS[(player.getPicture().hashCode() & 0x7fffffff) % OPPONENT_AVATARS.length];
    }
}

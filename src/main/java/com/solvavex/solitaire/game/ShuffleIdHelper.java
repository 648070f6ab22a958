/*
 * Picks the shuffles used for three rounds and tracks a position in a built-in fixed sequence. The
 * constructor settles which shuffle list to hold. It prefers a file named by remote config in
 * internal storage, which a service downloads when it is absent, and falls back to a CSV bundled
 * in the assets. The adopted file name and the fixed-sequence index both live in the private
 * "shuffle" preferences. getFixedShuffleValues hands out triples from the built-in table until it
 * runs out, then falls through to getShuffleValues, which draws from the loaded list or makes
 * random shuffles when nothing loaded.
 */
package com.solvavex.solitaire.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.solvavex.android.util.FileUtil;
import com.solvavex.async.AsyncCallback;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.service.GPService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import net.mready.android.utils.Logger;

public class ShuffleIdHelper {

    public static final String PREF_KEY_SHUFFLE_FILE = "file_name";
    public static final String PREF_FILE = "shuffle";
    public static final String DIR_SHUFFLE = "shuffle";
    private static final String SHUFFLE_CSV_FILE = "shuffle_index.csv";

    /**
     * Read once at construction; an empty value leaves the currently stored file in use.
     */
    public static final StringDimension FILE_SHUFFLE = new StringDimension(DimensionDef.DimensionId.shuffle_ids, DimensionDef.StringKey.filename);
    /**
     * Each round's integer is passed to getRandomShuffle in getShuffleValues together with that
     * round's label.
     */
    public static final IntegerDimension ROUND_1_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionDef.DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_1);
    public static final IntegerDimension ROUND_2_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionDef.DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_2);
    public static final IntegerDimension ROUND_3_SHUFFLE_DISTRIBUTION_4K = new IntegerDimension(DimensionDef.DimensionId.tourney_shuffle_distribution_4k, DimensionDef.IntegerKey.round_3);

    /**
     * Consumed three at a time from the stored index; starting at 0 with a step of 3, indices 0
     * through 21 yield eight triples before hasFixedShuffle turns false at 24.
     */
    private static final int[] FIXED_SHUFFLE = new int[]{23016, 383, 289, 188, 4, 124, 7, 441,
            468, 888, 952, 1099, 1131, 1146,
            1302, 1447, 2227, 16168, 31757,
            47113, 47853, 53870, 57128, 64457};


    /**
     * Starts as an empty set so it is never null; the constructor replaces it with file or asset
     * data only when those report data.
     */
    ShuffleValues values = new ShuffleValues();

    private Context context;

    public ShuffleIdHelper(Context context) {
        this.context = context;

        // Empty when no file has been adopted yet.
        String shufflesFileName = getSharedPrefs().getString(PREF_KEY_SHUFFLE_FILE, "");

        String remoteFileName = FILE_SHUFFLE.get();
        // A changed remote name is acted on here, but a download started now is not used in this
        // construction: loading below still uses the previously stored name, and the new file is
        // adopted on a later construction once it exists on disk.
        if (Config.enabled(FeatureDef.FT_SHUFFLE_FROM_FILE)
                && !TextUtils.isEmpty(remoteFileName)
                && !shufflesFileName.equals(remoteFileName)) {

            File file = new File(FileUtil.getInternalDir(context, DIR_SHUFFLE), remoteFileName);
            if (file.exists()) {
                Logger.d("remote file already downloaded " + remoteFileName);

                // Stored before loading so this and later constructions use it; if it then fails
                // to load, the branch below clears it again.
                getSharedPrefs().edit().putString(PREF_KEY_SHUFFLE_FILE, remoteFileName).apply();
                shufflesFileName = remoteFileName;
            } else {
                Logger.d("remote file doesn't exist, downloading " + remoteFileName);
                // The service is given the same path that the existence check above looks at.
                context.startService(GPService.getDownloadFileIntent(context, UrlConfig.CDN_SHUFFLE.get() + remoteFileName, file.getAbsolutePath()));
            }
        }

        if (Config.enabled(FeatureDef.FT_SHUFFLE_FROM_FILE)
                && !TextUtils.isEmpty(shufflesFileName)) {

            Logger.d("try load shuffles from file " + shufflesFileName);
            ShuffleValues fromFile = loadIdsFromFile(context, shufflesFileName);
            if (fromFile.hasData()) {
                values = fromFile;
                Logger.d("loaded shuffles from file " + shufflesFileName);
                GoogleAnalyticsHandler.trackShuffleFile(shufflesFileName);
            } else {
                // Clearing the stored name and the file means the next construction goes
                // through the remote-name check again and downloads the file anew.
                getSharedPrefs().edit().putString(PREF_KEY_SHUFFLE_FILE, "").apply();
                new File(FileUtil.getInternalDir(context, DIR_SHUFFLE), shufflesFileName).delete();
                Crashlytics.logException(new RuntimeException(" invalid file " + shufflesFileName + ", retry"));
            }
        }


        // Reached alike when the feature is off, no name is stored, or the file load failed.
        if (!values.hasData()) {
            Logger.d("try load shuffles from asset ");

            ShuffleValues fromAssets = loadAssetIds(context);
            if (fromAssets.hasData()) {
                values = fromAssets;
                Logger.d("loaded shuffles from assets " + shufflesFileName);
            }
        }
    }

    /**
     * Holds both the adopted file name and the fixed-sequence index.
     */
    private SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public int getIndex() {
        return getSharedPrefs().getInt("index", 0);
    }

    private void setIndex(int index) {
        // commit writes synchronously, so the new index is persisted before this returns.
        getSharedPrefs().edit().putInt("index", index).commit();
    }

    /**
     * Steps by three because getFixedShuffleValues consumes index, index+1 and index+2 in one
     * call.
     */
    public void incIndexTourney() {
        setIndex(getIndex() + 3);
    }

    private Shuffle getFixedShuffle(int index) {
        // The modulo keeps lookups in range when index+1 or index+2 pass the table end, e.g. index
        // 23 would give entries 23, 0 and 1.
        return new Shuffle(true, FIXED_SHUFFLE[index % FIXED_SHUFFLE.length]);
    }

    /**
     * Any failure to open, such as a missing file, is logged and yields an empty set instead of
     * throwing.
     */
    private ShuffleValues loadIdsFromFile(Context context, String fileName) {

        File shuffleFile = new File(FileUtil.getInternalDir(context, DIR_SHUFFLE), fileName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(shuffleFile);
        } catch (Exception e) {

            AnalyticsHelper.logCrashlyticsException(e);
            return new ShuffleValues();
        }

        return readShuffleIds(fis);
    }

    /**
     * Same fallback as loadIdsFromFile, reading the bundled CSV instead.
     */
    private ShuffleValues loadAssetIds(Context context) {

        AssetManager assetManager = context.getAssets();
        InputStream fis;
        try {
            fis = assetManager.open(SHUFFLE_CSV_FILE);
        } catch (Exception e) {

            AnalyticsHelper.logCrashlyticsException(e);
            return new ShuffleValues();
        }

        return readShuffleIds(fis);
    }

    private ShuffleValues readShuffleIds(InputStream fis) {

        int counter = 0;
        ShuffleValues shuffleValues = new ShuffleValues();
        if (fis != null) {

            long begin = System.currentTimeMillis();

            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
            try {
                // first line: number of values, second line: count of 4k values, then the values
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;

                    int id = Integer.parseInt(line);
                    if (counter == 0) {
                        // The declared count is capped at 65000 entries.
                        shuffleValues.values = new int[Math.min(id, 65000)];
                    } else if (counter == 1) {
                        shuffleValues.numValues4k = id;
                    } else {
                        // Stops once the array is full, so lines past the declared count are
                        // ignored.
                        if (shuffleValues.values == null || counter - 2 >= shuffleValues.values.length) {
                            break;
                        }
                        shuffleValues.values[counter - 2] = id;
                    }
                    counter++;
                }
            } catch (Exception e) {
                e.printStackTrace();

                AnalyticsHelper.logCrashlyticsException(e);

            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Logger.d("finished loading ids " + (System.currentTimeMillis() - begin));
        }

        return shuffleValues;
    }

    /**
     * False once the index reaches 24; from then on getFixedShuffleValues returns pooled or random
     * shuffles.
     */
    public boolean hasFixedShuffle() {
        return getIndex() < FIXED_SHUFFLE.length;
    }

    public Shuffle[] getFixedShuffleValues() {

        Shuffle[] shuffleValues;

        // The stored index advances only on the fixed path; past the table it stays where it is.
        int index = getIndex();
        if (index >= FIXED_SHUFFLE.length) {
            shuffleValues = getShuffleValues();
        } else {
            shuffleValues = new Shuffle[]{getFixedShuffle(index),
                    getFixedShuffle(index + 1),
                    getFixedShuffle(index + 2)};
            Logger.d("returning " + Arrays.toString(shuffleValues));
            incIndexTourney();
        }
        return shuffleValues;
    }

    /**
     * Returns whichever set the constructor kept, which may have come from the downloaded file
     * rather than the assets.
     */
    public ShuffleValues getAssetValues() {
        return values;
    }

    public Shuffle[] getShuffleValues() {
        Shuffle[] shuffleValues;
        // Draws one shuffle per round, passing that round's remotely configured integer and a
        // label; without loaded data, three independent random shuffles are made instead.
        if (values.hasData()) {
            shuffleValues = new Shuffle[]{values.getRandomShuffle(ROUND_1_SHUFFLE_DISTRIBUTION_4K.get(), "round_1"),
                    values.getRandomShuffle(ROUND_2_SHUFFLE_DISTRIBUTION_4K.get(), "round_2"),
                    values.getRandomShuffle(ROUND_3_SHUFFLE_DISTRIBUTION_4K.get(), "round_3")};
            Logger.d("returning values " + Arrays.toString(shuffleValues));
        } else {
            shuffleValues = new Shuffle[]{ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle()};
            Logger.d("returning random " + Arrays.toString(shuffleValues));
        }
        return shuffleValues;
    }

    /**
     * Runs shuffle 233 through PlaySequence and logs the elapsed time in whole seconds, since the
     * millisecond difference is divided as integers.
     */
    public void testSingle() {

        final long time = System.currentTimeMillis();

        PlaySequence ps = new PlaySequence(233, 50, new AsyncCallback<AiPlayTimingResult>() {
            @Override
            public void onFinish(AiPlayTimingResult status) {
                Logger.d("test single shuffle 233 " + (System.currentTimeMillis() - time) / 1000);
            }
        });
        ps.start();
    }

    /**
     * Same timing log for a run over every loaded shuffle via startAllShuffles.
     */
    public void test() {

        final long time = System.currentTimeMillis();

        PlaySequence ps = new PlaySequence(values, 50, new AsyncCallback<AiPlayTimingResult>() {
            @Override
            public void onFinish(AiPlayTimingResult status) {
                Logger.d("testAllShuffles DONE " + (System.currentTimeMillis() - time) / 1000);
            }
        }, 0);
        ps.startAllShuffles();
    }
}

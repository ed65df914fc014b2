/*
 * Installs a bundled SQLite database from the app's assets into the app's database directory, and
 * carries the player's progress over from an older database file. The constructor sets the static
 * path fields and then calls openDataBase. openDataBase calls createDataBase, which copies the
 * asset only when checkDataBase cannot open the target file. copyDataBase works in three steps. It
 * reads the guessed flags and saved game states from the first previous file that opens, writes
 * the asset over the target, and then writes the non-empty values back by row id. The static
 * fields are shared by all instances, and each construction overwrites them.
 */
package net.prirenia.switzerlandcantons;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExternalDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Directory for SDK levels below P. It ends with a separator, so getFullDataBasePath appends
     * the file name directly.
     */
    public static String DB_PATH;
    /**
     * Name of both the asset and the target file. It is static, so a second helper built with a
     * different name redirects the path lookups of the first one.
     */
    public static String DB_NAME;
    public final Context context;
    /**
     * Connection returned by openDataBase and getDb. It stays null until openDataBase has run,
     * which the constructor does.
     */
    public SQLiteDatabase database;
    public static String DB_PATH_FOR_ANDROID_PIE_OR_NEWER;

    public SQLiteDatabase getDb() {
        return database;
    }

    public ExternalDbOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.context = context;
        DB_NAME = databaseName;
        // For a package "a.b" this gives "//data//data//a.b//databases//".
        DB_PATH = String.format("//data//data//%s//databases//", context.getPackageName());
        // getDatabasePath only builds a path inside the app's database directory, so the name
        // "testname" matters only for the cut on the next line.
        DB_PATH_FOR_ANDROID_PIE_OR_NEWER = context.getDatabasePath("testname").getAbsolutePath();
        // Keeps everything up to and including the last "/", so ".../databases/testname" becomes
        // ".../databases/".
        DB_PATH_FOR_ANDROID_PIE_OR_NEWER = DB_PATH_FOR_ANDROID_PIE_OR_NEWER.substring(0, DB_PATH_FOR_ANDROID_PIE_OR_NEWER.lastIndexOf("/")) + "/";
        // Runs in the constructor, so building a helper can copy the asset and restore progress
        // before it returns.
        openDataBase();
    }

    /**
     * The schema and data come from the asset copy, so nothing is created here. The empty file
     * this may see from getReadableDatabase is overwritten right after.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Does nothing but log when the target file already opens. Otherwise it creates the target
     * through the helper and fills it from the asset.
     */
    public void createDataBase() {
        boolean isDbExist = checkDataBase();

        if(!isDbExist) {
            // Lets SQLiteOpenHelper create the databases directory and a file named DB_NAME, so
            // the FileOutputStream in copyDataBase has a directory to write into.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                // Error is unchecked and is not a subclass of Exception, so catch(Exception)
                // handlers do not stop it.
                throw new Error("Error copying database!");
            }
        } else {
            Log.i(this.getClass().toString(), "Database already exists");
        }
    }

    /**
     * Existence test by opening read-only. A missing or unreadable file raises SQLiteException,
     * which is a subclass of the caught SQLException, so the method returns false instead of
     * throwing.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;

        try {
            String currentDBPath = getFullDataBasePath(DB_NAME);
            checkDb = SQLiteDatabase.openDatabase(currentDBPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLException e) {
            Log.e(this.getClass().toString(), "Error while checking db");
        }

        if(checkDb != null){
            checkDb.close();
        }

        return checkDb != null;
    }

    /**
     * The order is fixed. The old progress must be read before the new file is written, because an
     * old name could resolve to the same path.
     */
    private void copyDataBase() throws IOException {
        /* SAVE CURRENT DATA */
        ArrayList<Integer> subjectIsGuessedInStateNameByMap = null;
        // Each list gets one entry per Canton row in c_id order. The lists stay null when no old
        // file opens or its table is empty, and the restore step treats a null first list as
        // "nothing to restore".
        ArrayList<Integer> subjectIsGuessedInCapitalNameByMap = null;
        ArrayList<Integer> subjectIsGuessedInStateNameByFlag = null;
        ArrayList<Integer> subjectIsGuessedInCapitalNameByFlag = null;
        ArrayList<Integer> subjectIsGuessedInStateNameByPostCode = null;
        ArrayList<String> currentGameStateInStateNameByMap = null;
        ArrayList<String> currentGameStateInCapitalNameByMap = null;
        ArrayList<String> currentGameStateInStateNameByFlag = null;
        ArrayList<String> currentGameStateInCapitalNameByFlag = null;
        ArrayList<String> currentGameStateInStateNameByPostCode = null;

        SQLiteDatabase oldDb = null;
        Cursor c = null;
        try
        {
            /* SAVE CURRENT DATA FROM OLD DB */
            // Previous names are tried in array order, and the first one that opens is used.
            // OPEN_READWRITE without the create flag makes a missing file throw instead of
            // creating an empty one.
            for(int oldDbIndex = 0; oldDbIndex < IConst.PREVIOUS_DB_NAMES.length; oldDbIndex++) {
                try {
                    String currentDBPath = getFullDataBasePath(IConst.PREVIOUS_DB_NAMES[oldDbIndex]);
                    oldDb = SQLiteDatabase.openDatabase(currentDBPath, null, SQLiteDatabase.OPEN_READWRITE);
                    if(oldDb != null) break;
                } catch(Exception e) {
                    Log.e(this.getClass().toString(), "Error while opening old db or There is no old db");
                }
            }

            if(oldDb != null) {
                // Selects ten columns named prefix plus mode suffix, such as
                // "c_is_guessed_state_name_by_map". Their order fixes the cursor indexes 0 to 9
                // read below.
                c = oldDb.rawQuery("select c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                        ", c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                        ", c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                        ", c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                        ", c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +
                        ", c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                        ", c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                        ", c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                        ", c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                        ", c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +
                        " from Canton order by c_id", null);
                c.moveToFirst();
                // For an empty table the lists stay null, so the restore step is skipped.
                if(!c.isAfterLast()) {
                    subjectIsGuessedInStateNameByMap = new ArrayList<>();
                    subjectIsGuessedInCapitalNameByMap = new ArrayList<>();
                    subjectIsGuessedInStateNameByFlag = new ArrayList<>();
                    subjectIsGuessedInCapitalNameByFlag = new ArrayList<>();
                    subjectIsGuessedInStateNameByPostCode = new ArrayList<>();
                    currentGameStateInStateNameByMap = new ArrayList<>();
                    currentGameStateInCapitalNameByMap = new ArrayList<>();
                    currentGameStateInStateNameByFlag = new ArrayList<>();
                    currentGameStateInCapitalNameByFlag = new ArrayList<>();
                    currentGameStateInStateNameByPostCode = new ArrayList<>();

                    do {
                        subjectIsGuessedInStateNameByMap.add(c.getInt(0));
                        subjectIsGuessedInCapitalNameByMap.add(c.getInt(1));
                        subjectIsGuessedInStateNameByFlag.add(c.getInt(2));
                        subjectIsGuessedInCapitalNameByFlag.add(c.getInt(3));
                        subjectIsGuessedInStateNameByPostCode.add(c.getInt(4));
                        currentGameStateInStateNameByMap.add(c.getString(5));
                        currentGameStateInCapitalNameByMap.add(c.getString(6));
                        currentGameStateInStateNameByFlag.add(c.getString(7));
                        currentGameStateInCapitalNameByFlag.add(c.getString(8));
                        currentGameStateInStateNameByPostCode.add(c.getString(9));
                    } while(c.moveToNext());
                }
            }
        }
        catch(Exception e) {
            // A failure while reading keeps whatever rows were already added, and the asset copy
            // still goes ahead.
            Log.e(this.getClass().toString(), "Error while work with old db");
        }
        finally {
            // Closed here, so a failed query or read does not leave them open.
            if(c != null) c.close();
            if(oldDb != null) oldDb.close();
        }

        /* CREATE NEW DATABASE */
        String currentDBPath = getFullDataBasePath(DB_NAME);
        // Both streams are closed even when the copy fails.
        try (InputStream myInput = context.getAssets().open(DB_NAME);
             OutputStream myOutput = new FileOutputStream(currentDBPath)) {
            // Copies in 1024-byte chunks. A 2500-byte asset is written as 1024, 1024 and 452
            // bytes.
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        }

        /* RETURN OLD PROGRESS */
        if(subjectIsGuessedInStateNameByMap != null) {
            // Any failure while restoring is only logged. The freshly copied database is kept with
            // the progress written so far.
            try {
                SQLiteDatabase newDB = null;
                try {
                    String newDBPath = getFullDataBasePath(DB_NAME);
                    newDB = SQLiteDatabase.openDatabase(newDBPath, null, SQLiteDatabase.OPEN_READWRITE);
                } catch(Exception e) {
                    Log.e(this.getClass().toString(), "Error while opening new db");
                }
                if(newDB != null) {
                    // List index i is written to c_id i+1, so the third row read goes to "where
                    // c_id = 3". Matching rows therefore relies on the old table's c_id values
                    // running 1, 2, 3 in order.
                    for(int curSub = 1; curSub <= subjectIsGuessedInStateNameByMap.size(); curSub++) {
                        // Only non-zero flags are written. A zero leaves the asset's value in
                        // place.
                        if(subjectIsGuessedInStateNameByMap.get(curSub - 1) != 0) {
                            newDB.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                                    " = " + subjectIsGuessedInStateNameByMap.get(curSub - 1) + " where c_id = " + curSub);
                        }
                        if(subjectIsGuessedInCapitalNameByMap.get(curSub - 1) != 0) {
                            newDB.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                                    " = " + subjectIsGuessedInCapitalNameByMap.get(curSub - 1) + " where c_id = " + curSub);
                        }
                        if(subjectIsGuessedInStateNameByFlag.get(curSub - 1) != 0) {
                            newDB.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                                    " = " + subjectIsGuessedInStateNameByFlag.get(curSub - 1) + " where c_id = " + curSub);
                        }
                        if(subjectIsGuessedInCapitalNameByFlag.get(curSub - 1) != 0) {
                            newDB.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                                    " = " + subjectIsGuessedInCapitalNameByFlag.get(curSub - 1) + " where c_id = " + curSub);
                        }
                        if(subjectIsGuessedInStateNameByPostCode.get(curSub - 1) != 0) {
                            newDB.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +
                                    " = " + subjectIsGuessedInStateNameByPostCode.get(curSub - 1) + " where c_id = " + curSub);
                        }
                    }

                    // CURRENT GAME STATE //
                    for(int curSub = 1; curSub <= currentGameStateInStateNameByMap.size(); curSub++) {
                        // Null or empty states are skipped. Other states are bound through the "?"
                        // argument, so their text is passed as a value and not spliced into the
                        // SQL.
                        if(currentGameStateInStateNameByMap.get(curSub - 1) != null && !currentGameStateInStateNameByMap.get(curSub - 1).equals("")) {
                            newDB.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                                    " = ? where c_id = " + curSub, new Object[]{ currentGameStateInStateNameByMap.get(curSub - 1) });
                        }
                        if(currentGameStateInCapitalNameByMap.get(curSub - 1) != null && !currentGameStateInCapitalNameByMap.get(curSub - 1).equals("")) {
                            newDB.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                                    " = ? where c_id = " + curSub, new Object[]{ currentGameStateInCapitalNameByMap.get(curSub - 1) });
                        }
                        if(currentGameStateInStateNameByFlag.get(curSub - 1) != null && !currentGameStateInStateNameByFlag.get(curSub - 1).equals("")) {
                            newDB.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                                    " = ? where c_id = " + curSub, new Object[]{ currentGameStateInStateNameByFlag.get(curSub - 1) });
                        }
                        if(currentGameStateInCapitalNameByFlag.get(curSub - 1) != null && !currentGameStateInCapitalNameByFlag.get(curSub - 1).equals("")) {
                            newDB.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                                    " = ? where c_id = " + curSub, new Object[]{ currentGameStateInCapitalNameByFlag.get(curSub - 1) });
                        }
                        if(currentGameStateInStateNameByPostCode.get(curSub - 1) != null && !currentGameStateInStateNameByPostCode.get(curSub - 1).equals("")) {
                            newDB.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +
                                    " = ? where c_id = " + curSub, new Object[]{ currentGameStateInStateNameByPostCode.get(curSub - 1) });
                        }
                    }
                    // CURRENT GAME STATE //

                    newDB.close();
                }
            } catch(Exception e) {
                Log.e(this.getClass().toString(), "Error while copying progress of the user in new db");
            }
        }
    }

    /**
     * Only the first call checks, copies and opens. Later calls return the cached connection.
     * Opening can throw SQLException if the file is still not a usable database.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        String currentDBPath = getFullDataBasePath(DB_NAME);
        if(database == null) {
            createDataBase();
            database = SQLiteDatabase.openDatabase(currentDBPath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        return database;
    }

    @Override
    public synchronized void close() {
        if(database != null) {
            database.close();
        }

        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs only for connections opened through the helper, such as the one from
        // getReadableDatabase, and not for those opened with SQLiteDatabase.openDatabase.
        db.disableWriteAheadLogging();
    }

    /**
     * Picks the directory by SDK level. On P or newer, "cantons_switzerland5.db" resolves to the
     * directory from getDatabasePath plus that name. The same rule is used for the previous file
     * names.
     */
    private String getFullDataBasePath(String dbName) {
        String currentDBPath;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentDBPath = DB_PATH_FOR_ANDROID_PIE_OR_NEWER + dbName;
        } else {
            currentDBPath = DB_PATH + dbName;
        }

        return currentDBPath;
    }

}

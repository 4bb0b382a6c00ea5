/*
 * Deprecated content provider that exposes the app's database files and preference snapshots to
 * another caller. A query on db_paths lists database names ending in hydrocoach.db. A query on
 * shared_pref_paths writes a serialized snapshot file for each such database, plus one for the
 * default preferences, and returns their paths. openFile then returns a descriptor for a named
 * database or .xml file, kept inside the databases or files directory, so snapshots must be
 * written by that query before they can be opened. Insert, update and delete throw.
 */
package com.zalrano.hydrocoach.obsolete.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.zalrano.hydrocoach.share.utils.DateHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

@Deprecated
public class CopyFreeVersionDataFileProvider extends ContentProvider{

    /**
     * Set in onCreate and used by every other method, so it is null until the provider is created.
     */
    private Context appContext;

    @Override
    public boolean onCreate(){
        appContext = getContext();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException{
        if (uri == null){
            throw new FileNotFoundException();
        }
        String path = uri.getLastPathSegment();
        File file = null;
        DateHelper.logDebug();
        // A segment such as "userhydrocoach.db" resolves through getDatabasePath. It is kept only
        // if its canonical path lies under the directory that holds hydrocoach.db, and otherwise
        // becomes null and leads to the FileNotFoundException below.
        if (path.endsWith("hydrocoach.db")){
            file = appContext.getDatabasePath(path);
            File dbDir = appContext.getDatabasePath("hydrocoach.db").getParentFile();
            if (dbDir == null || !isInsideDir(dbDir, file)){
                file = null;
            }
        } else{
            // Any other name must end in .xml and resolve inside the files directory; other
            // suffixes leave file null.
            if (path.endsWith(".xml")){
                file = new File(appContext.getFilesDir().getAbsolutePath(), path);
                if (!isInsideDir(appContext.getFilesDir(), file)){
                    file = null;
                }
            }
        }
        if (file != null){
            DateHelper.logDebug();
            new StringBuilder().append("file.path: ").append(file.getAbsolutePath());
        }
        // The message is the resolved path when a file was chosen but is absent, otherwise the URI
        // path.
        if (file == null || !file.exists()){
            if (file != null){
                throw new FileNotFoundException(file.getAbsolutePath());
            } else{
                throw new FileNotFoundException(uri.getPath());
            }
        }
        // The requested mode is ignored; the descriptor is always read-write.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /**
     * Canonical paths resolve ".." and links. Appending the separator stops a sibling from
     * matching: "/data/files2/a.xml" does not start with "/data/files/". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file){
        try{
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e){
            return false;
        }
    }

    @Override
    public String getType(Uri uri){
        return "application/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A null URI or an unknown last segment yields a null cursor rather than an empty one.
        if (uri == null){
            return null;
        }
        if (uri.getLastPathSegment().equals("db_paths")){
            String[] names = {"path"};
            MatrixCursor cursor = new MatrixCursor(names);
            String[] databases = appContext.databaseList();
            //only return the databases ending with hydrocoach.db
            for (String database : databases) {
                if (database.endsWith("hydrocoach.db")) {
                    cursor.addRow(new Object[]{database});
                }
            }
            return cursor;
        } else if (uri.getLastPathSegment().equals("shared_pref_paths")){
            String[] names = {"path"};
            MatrixCursor cursor = new MatrixCursor(names);
            String[] databases = appContext.databaseList();
            //one preference file per database ending with hydrocoach.db
            for (String database : databases) {
                File f;
                if (database.endsWith("hydrocoach.db")) {
                    f = new File(database);
                    // For example, "userhydrocoach.db" becomes "user.xml", which is later written
                    // from the preferences named "user".
                    String name = f.getName().replace("hydrocoach.db", ".xml");
                    cursor.addRow(new Object[]{appContext.getFilesDir() + "/" + name});
                    writePrefsToFile(appContext, name);
                }
            }
            //also add preference file which is not named after a database
            cursor.addRow(new Object[]{appContext.getFilesDir() + "/" + "hydrocoach_default_preferences.xml"});
            writePrefsToFile(appContext, "hydrocoach_default_preferences.xml");
            return cursor;
        }
        return null;
    }

    //serializes the values of the matching shared preferences into a file in the files dir
    private boolean writePrefsToFile(Context context, String name){
        ObjectOutputStream output = null;
        boolean result = true;
        try{
            output = new ObjectOutputStream(new FileOutputStream(appContext.getFilesDir() +"/"+ name));
            SharedPreferences pref;
            // The default name maps to the default shared preferences. Other names drop ".xml" and
            // open the named preferences in mode 0.
            if (name.equals("hydrocoach_default_preferences.xml")){
                pref = PreferenceManager.
                          getDefaultSharedPreferences(context);
            } else{
                name = name.replace(".xml", "");
                pref = context.
                          getSharedPreferences(name, 0);
            }
            // The map from getAll is written with Java serialization, so the content is binary
            // despite the .xml name. Any exception makes the method return false.
            output.writeObject(pref.getAll());
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {

            // Flush and close run even after a failure; an error here is only printed and leaves
            // result unchanged.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}

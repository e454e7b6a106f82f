/*
 * Stores map tiles as encrypted files, one per x/y/z coordinate, in the offline directory. Each
 * file is a Conceal cipher stream whose plaintext is a 4-byte big-endian length followed by that
 * many tile bytes; storeTile writes this layout and readTile parses it back. Reading returns null
 * for a missing directory or file, any error, or a payload shorter than its length. One shared
 * instance holds the crypto object and entity name, fixed at construction.
 */
package me.dorrera.androidApp.offline;

import android.content.Context;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import me.dorrera.androidApp.cache.SharedPrefsKeyProvider;
import me.dorrera.androidApp.util.ConcealLibraryLoader;
import timber.log.Timber;

public final class TileCache
{
    private static TileCache instance;
    private final File directory;
    /**
     * Set once mkdirs succeeds, so later calls skip the existence check.
     */
    private boolean directoryReady;
    private final Crypto crypto;
    private final Entity entity;



    private TileCache(final Context context)
    {
        if (context == null)
            throw new NullPointerException();
        directory = OfflineCityManager.getInstance(context).offlineDir;

        crypto = new Crypto(new SharedPrefsKeyProvider(context), new ConcealLibraryLoader());
        // The same entity is passed to both cipher streams, so tiles are read under the name they
        // were written with.
        entity = new Entity("map_tile");

    }



    /**
     * Synchronized so concurrent first callers share one instance; contexts passed after that are
     * ignored.
     */
    public static synchronized TileCache getInstance(final Context context)
    {
        if (instance == null)
            instance = new TileCache(context);
        return instance;
    }

    final File tileFile(int x, int y, int z)
    {
        // Example: x=3, y=5, z=12 gives the file name 12_3_5.tile.
        final String name = String.format(Locale.US, "%d_%d_%d.tile", z, x, y);
        return new File(directory, name);
    }

    /**
     * Returns true if the directory was already made or already exists; otherwise it tries mkdirs
     * and returns that result, so a failed attempt is retried on the next call.
     */
    final boolean ensureDirectory()
    {
        boolean ready = true;
        if (!directoryReady && !directory.exists())
        {
            directoryReady = directory.mkdirs();
            ready = directoryReady;
        }
        return ready;
    }



    public final boolean storeTile(final int x, int y, int z, final byte[] data)
    {
        // Null data or no directory returns false before any file is opened.
        if (!ensureDirectory() || data == null)
            return false;
        boolean retval = true;
        final File file = tileFile(x, y, z);
        FileOutputStream fileOutputStream = null;
        OutputStream outStream = null;

        try
        {
            try
            {
                fileOutputStream = new FileOutputStream(file);

                outStream = crypto.getCipherOutputStream(fileOutputStream, entity);

                // big-endian length prefix
                outStream.write(new byte[] {(byte)(data.length >>> 24), (byte)(data.length >>> 16),
                        (byte)(data.length >>> 8), (byte) data.length});

                // Example: a 1000-byte tile is preceded by the bytes 0, 0, 3, 232.
                outStream.write(data);
            }
            catch (IOException e)
            {
                Timber.e(e, "exception writing tile x=%d, y=%d, z=%d", x, y, z);
                retval = false;
            }
            catch (KeyChainException e)
            {
                Timber.e(e, "exception opening keychain");
                retval = false;
            }
            catch (CryptoInitializationException e)
            {
                Timber.e(e, "crypt init error");
                retval = false;
            }

        } finally
        {
            try
            {
                // Only the outer stream is closed when it exists, since it wraps the file stream;
                // the file stream is closed directly only if the cipher stream was never created.
                if (outStream != null)
                    outStream.close();
                else if(fileOutputStream != null)
                    fileOutputStream.close();
            }
            catch (IOException e)
            {
                Timber.e(e, "error closing image stream");
                // A close failure also returns false, so the caller treats the tile as not stored.
                retval = false;
            }
        }


        return retval;
    }



    public final byte[] readTile(int x, int y, int z)
    {
        // Missing directory or file returns null before any decryption work.
        if (!ensureDirectory())
            return null;
        final File file = tileFile(x, y, z);
        if (!file.exists())
        {
            return null;
        }
        byte[] data = null;
        boolean retval = true;
        FileInputStream fileInputStream = null;
        InputStream inStream = null;

        try
        {
            fileInputStream = new FileInputStream(file);
            inStream = crypto.getCipherInputStream(fileInputStream, entity);

            final byte[] b = new byte[4];
            final int count = readFully(inStream, b);
            // Fewer than four bytes leaves data null, so an empty or truncated file yields null.
            final boolean length = (count == 4);
            if (length)
            {
                // The low three bytes are masked to 0..255 and b[0] is shifted into the top byte,
                // so 0, 0, 3, 232 rebuilds 1000.
                final int l = ((b[0]<<24) + ((b[1] & 0xFF)<<16) + ((b[2] & 0xFF)<<8) + (b[3]  & 0xFF));
                data = new byte[l];
                // Reads continue until the whole length is filled; if the stream ends first, null is
                // returned.
                retval = (readFully(inStream, data) == l);
            }


        }
        catch (FileNotFoundException e)
        {
            Timber.e(e, "tile x=%d, y=%d, z=%d does not exist", x, y, z);
            retval = false;
        }
        catch (IOException e)
        {
            Timber.e(e, "exception reading tile x=%d, y=%d, z=%d", x, y, z);
            retval = false;
        }
        catch (KeyChainException e)
        {
            Timber.e(e, "exception opening keychain");
            retval = false;
        }
        catch (CryptoInitializationException e)
        {
            Timber.e(e, "crypt init error");
            retval = false;
        }
        finally
        {
            try
            {
                if (inStream != null)
                    inStream.close();
                else if (fileInputStream != null)
                    fileInputStream.close();
            }
            catch (IOException e)
            {
                // Close errors here are only logged; data already read in full is still returned.
                Timber.e(e, "error closing image stream");
            }
        }

        return (retval ? data : null);
    }

    /**
     * Loops because one read may return fewer bytes than asked; the total falls below buf.length
     * only when the stream ends first.
     */
    private static int readFully(final InputStream in, final byte[] buf) throws IOException
    {
        int total = 0;
        while (total < buf.length)
        {
            final int n = in.read(buf, total, buf.length - total);
            if (n < 0)
                break;
            total += n;
        }
        return total;
    }
}

/*
 * Downloads one posters zip archive on a background thread, unpacks it into a folder named after
 * the URL's file name, and reports progress and completion through broadcasts. doInBackground
 * saves the response in a cache file named by UrlUtils.getMD5Str and publishes whole-percent
 * steps. onProgressUpdate turns each step into a broadcast with position, progress and id. Then
 * unZip runs, the archive is deleted, and onPostExecute broadcasts the folder base name.
 * cancelTask sets a flag that is checked only before unpacking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class PosterDownloadTask extends AsyncTask<String, Integer, String>{

    private Context context;
    private String url;
    /**
     * Written by cancelTask and checked once, after downloading, to skip unpacking and deletion; a
     * running download always runs to its end.
     */
    private boolean cancelled = false;
    private boolean showToast = true;
    /**
     * bufferSize is used for unZip's buffers. lastPercent is the last percent published; starting
     * at 0, it means 0% is never broadcast.
     */
    private int bufferSize = 2048, position, lastPercent;
    /**
     * Included in progress broadcasts; null when the boolean constructor is used.
     */
    private String id;

    /**
     * showToast keeps its default of true here.
     */
    public PosterDownloadTask(Context context, String url_download, int position, String id) {
        this.context = context;
        this.url = url_download;
        this.position = position;
        this.id = id;
    }

    /**
     * Allows failure toasts to be turned off; id remains null.
     */
    public PosterDownloadTask(Context context, String url_download, int position, boolean has_toast) {
        this.context = context;
        this.url = url_download;
        this.position = position;
        this.showToast = has_toast;
    }


    @Override
    protected String doInBackground(String... arg0) {

        String file_name_md5 = "", path_cache = "";

        // With no data connection nothing is fetched, and the method reaches the existence check
        // below.
        if (NetworkUtils.dataConnected(context)) {
            path_cache = StorageUtils.getDefaultLocalDir("/superpower/posters/");
            HttpURLConnection httpConnection = null;
            try {
                if (this.url != null && !this.url.trim().equals("")) {
                    // Deriving the file name from the URL means a repeated URL finds its cached
                    // archive and skips the download.
                    file_name_md5 = UrlUtils.getMD5Str(this.url);

                    // 文件保存路径和名称
                    File cache = new File(path_cache + file_name_md5);
                    if (!cache.exists()) {
                        BufferedInputStream bis = null;
                        FileOutputStream fos = null;
                        boolean complete = false;
                        try {
                            URL remote = new URL(this.url);
                            // 1. HTTP GET -> HttpURLConnection
                            httpConnection = (HttpURLConnection) remote.openConnection();

                            bis = new BufferedInputStream(httpConnection.getInputStream());

                            fos = new FileOutputStream(cache);
                            byte[] buffer = new byte[10240];
                            // getContentLength gives -1 when no length is sent. Keeping fileSize
                            // and current as long makes current * 100 a long product.
                            long current = 0, fileSize = httpConnection.getContentLength();

                            int len = 0;
                            while ((len = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                fos.flush();

                                current += len;
                                // Example: with fileSize 40000, reading 8000 bytes gives 800000 /
                                // 40000 = 20. If the length is unknown, percent equals lastPercent
                                // and nothing is published.
                                int percent = fileSize > 0 ? (int) ((current * 100) / fileSize) : lastPercent;
                                if (percent != lastPercent) {
                                    publishProgress(percent);
                                    lastPercent = percent;
                                }
                            }
                            // 保证数据刷新到文件中
                            fos.flush();
                            // 关闭流
                            fos.close();
                            // Only reached after a full write. Every failure path leaves this
                            // false, so the finally block deletes the partial file.
                            complete = true;
                        } catch (IOException e) {
                            if (showToast) ToastUtils.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                        } catch (IllegalStateException e) {
                            if (showToast) ToastUtils.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            if (showToast) ToastUtils.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                        } finally {
                            try {
                                if (bis != null) bis.close();
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!complete) cache.delete();
                            if (httpConnection != null) {
                                httpConnection.disconnect();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The null result still triggers onPostExecute, which sends its broadcast regardless of
        // the value.
        if (!new File(path_cache + file_name_md5).exists()) return null;
        // When cancelled, the archive is kept in the cache and its path returned without
        // unpacking.
        if(!cancelled) {
            String current_dir = StorageUtils.getDefaultLocalDir("/superpower/posters/");

            try {
                // 1.解压下载的文件
                unZip(path_cache + file_name_md5, current_dir + getFileBaseName(this.url) + "/");
                // 2.删除zip文件
                File zip_file = new File(path_cache + file_name_md5);
                // Removing the archive means the next request for this URL downloads it anew.
                if (zip_file.exists()) zip_file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path_cache + file_name_md5;
    }

    /**
     * Writes each archive entry to savepath plus the entry name, so savepath needs a trailing
     * separator. An IOException is printed and ends extraction early, leaving the files already
     * written.
     */
    public void unZip(String path, String savepath) {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;
        // Only the final directory of savepath is created; deeper folders come from the entries
        // below.
        new File(savepath).mkdir();//创建文件夹
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            Enumeration<?> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                byte[] buf = new byte[bufferSize];
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String filename = entry.getName();
                boolean ismkdir = false;
                // An entry name containing '/' has parent folders that may need creating before
                // the file is written.
                if (filename.lastIndexOf("/") != -1) {//检查此文件是否带有文件夹
                    ismkdir = true;
                }
                filename = savepath + filename;
                // Entries that resolve outside savepath after canonicalisation, for example
                // through '../', are not extracted.
                if (!new File(filename).getCanonicalPath().startsWith(new File(savepath).getCanonicalPath() + File.separator)) {
                    continue;
                }

                //文件夹
                if (entry.isDirectory()) {
                    //创建文件夹
                    new File(filename).mkdirs();
                    continue;
                }

                //文件
                file = new File(filename);
                // For an existing file, no folders are made, createNewFile leaves it alone, and
                // FileOutputStream replaces its contents.
                if (!file.exists()) {//检查此文件是否存在

                    if (ismkdir) {//文件带有路径的，先进行创建，创建顶层路径
                        new File(filename.substring(0, filename.lastIndexOf("/"))).mkdirs();//创建此文件的全路径
                    }
                }
                file.createNewFile();//创建此文件

                //解压文件到指定目录
                is = zipFile.getInputStream(entry);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, bufferSize);
                int count;
                while ((count = is.read(buf)) > -1) {
                    bos.write(buf, 0, count);
                }
                bos.flush();
                // Streams are closed after every entry. The finally block then closes the last
                // entry's streams, which also covers an exception thrown mid-copy.
                bos.close();
                fos.close();
                is.close();

            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
                if (fos != null) fos.close();
                if (is != null) is.close();
                if (zipFile != null) zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void cancelTask () {
        this.cancelled = true;
    }


    @Override
    protected void onPostExecute(String zipFile) {
        // Only the base name is broadcast, under the extra "emotions", and it is sent even when
        // the download failed.
        String new_file_emo_path = getFileBaseName(this.url);
        Intent intent = new Intent("MyReceiver_Action");
        intent.putExtra("emotions", new_file_emo_path);
        context.sendBroadcast(intent);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each publishProgress call passes exactly one value.
        int progress = values[0];

        Intent intent = new Intent("poster_dwon_load_service");
        intent.putExtra("position", position);
        intent.putExtra("progress", progress);
        intent.putExtra("id", this.id);
        context.sendBroadcast(intent);

    }


    /**
     * Takes the last '/' segment and cuts it at the first dot. For a/b/set1.zip the segment is
     * set1.zip, which splits into set1 and zip, so this returns set1. The result names both the
     * unpack folder and the completion payload.
     */
    private String getFileBaseName(String package_path) {
        String entry_names[] = package_path.split("/");
        String zip_file_name = entry_names[entry_names.length - 1];
        String file_name_arr[] = zip_file_name.split("\\.");
        return file_name_arr[0];
    }
}

/*
 * Downloads a URL to a local file on the IntentService worker thread, which handles queued intents
 * one at a time. The intent supplies the source ("inputurl"), the destination path ("outputurl")
 * and a ResultReceiver ("receiver"). Progress goes to the receiver under result code 8344 as
 * "progress" from 0 to 100, or as -1 on any failure. Successful completion is sent once under code
 * 8345 with progress 100, so receivers tell progress from completion by the result code.
 */
package jack.nameartsmokeeffect.nameartsmokeeffect.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {


    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String inputURL = intent.getStringExtra("inputurl");
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(inputURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int fileLength = urlConnection.getContentLength();

            input = new BufferedInputStream(urlConnection.getInputStream());
            output = new FileOutputStream(intent.getStringExtra("outputurl"));

            // Each read fills at most these 1024 bytes, and count gives how many of them are
            // valid.
            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while((count = input.read(data))!=-1){
                total += count;
                // Without a known length (-1, or 0) no progress is sent, only the completion.
                if (fileLength > 0) {
                    Bundle resultData = new Bundle();
                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, total 512 of fileLength 2048 sends 25.
                    resultData.putInt("progress", (int) (total * 100 / fileLength));
                    resultReceiver.send(8344, resultData);
                }
                output.write(data,0,count);
            }

            output.flush();
            output.close();
            input.close();


        }catch (IOException e){
            e.printStackTrace();
            // A failure sends -1 under the same code as progress, so receivers must check for -1.
            // The return skips the 8345 completion message.
            Bundle bundle = new Bundle();
            bundle.putInt("progress", -1);
            resultReceiver.send(8344, bundle);
            return;
        }catch (Exception e){
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("progress", -1);
            resultReceiver.send(8344, bundle);
            return;
        }

        // This point is reached only after the read loop hits end of stream without an exception.
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);
        resultReceiver.send(8345, resultData);

    }
}

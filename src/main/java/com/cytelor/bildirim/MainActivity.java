/*
 * Lists the records kept in the bildirimler text file. onCreate reads that file through oku, cuts
 * it at each "----" separator and gives the trimmed pieces to ListAdapter. The adapter's per-row
 * states go into the instance Bundle and come back from it. silyaz overwrites a whole NAME.txt
 * file under the relative sdcard folder, the same store the tests fill.
 */
package com.cytelor.bildirim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.cytelor.bildirim.demo2.AppService;
import com.cytelor.bildirim.demo2.OnBootReceiver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private ListAdapter adapter;

    public static String oku(String gelen) throws IOException {
        return AppService.oku(gelen);
    }

    /**
     * FileOutputStream opened without append truncates the file, so all earlier content is
     * replaced. The sdcard folder is resolved against the working directory and must already
     * exist.
     */
    public static void silyaz(String gelen, String ne) throws IOException {
        OutputStreamWriter myOutWriter = new OutputStreamWriter(new FileOutputStream("sdcard/" + gelen + ".txt"));
        myOutWriter.write(ne);
        myOutWriter.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // start polling without waiting for a reboot
        sendBroadcast(new Intent(this, OnBootReceiver.class));

        List<String> kayitlar = new ArrayList<>();
        try {
            // For "A\n----\nB\n----\n", split gives "A\n", "\nB\n" and "\n", so two records are
            // kept. An empty file gives a single empty piece, which is the last piece, so there
            // are no records.
            String[] parcalar = oku("bildirimler").split("----");
            for (int i = 0; i < parcalar.length; i++) {
                // the piece after the last "----" is no record
                if (i < parcalar.length - 1 || parcalar[i].trim().length() > 0)
                    kayitlar.add(parcalar[i].trim());
            }
        } catch (IOException e) {
            // When oku throws, nothing has been collected yet, so the list is shown empty.
            e.printStackTrace();
        }
        adapter = new ListAdapter(this, kayitlar);
        ((ListView) findViewById(R.id.liste)).setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The open-row states go into the same Bundle that onRestoreInstanceState gets back after
        // the activity is recreated.
        adapter.saveStates(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        adapter.restoreStates(savedInstanceState);
    }
}

package com.file.managerhd;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeScreenTest extends AppTest {

    @Test
    public void homeScreenCountsTheFilesOfStorage() throws Exception {
        file("DCIM/Camera/a.jpg");
        file("DCIM/Camera/b.png");
        file("Pictures/c.jpg");
        file("Documents/report.pdf");
        file("Download/archive.zip");

        start();

        assertEquals("3", text(R.id.imgCnt));
        assertEquals("1", text(R.id.documentsCnt));
        assertEquals("1", text(R.id.compressedCnt));
        assertEquals("1", text(R.id.downloadsCnt));
        assertEquals("0", text(R.id.videoCnt));
        assertEquals("5", text(R.id.recentCnt));
    }
}

/*
 * Describes one local album file. The constructor works out the file's date string, id and video
 * flag from its path and size. Date strings have the fixed form yyyy-MM-dd HH:mm:ss, so the day
 * accessors can cut them by position and compareTo can compare them as plain text, newest first.
 */
package com.aldevex.p2pclient.LocalAlbum;

import java.io.File;
import java.util.Date;

import object.p2pipcam.utils.DateUtil;
import object.p2pipcam.utils.LuUtil;

public class LuLocalFileModel implements Comparable<LuLocalFileModel> {
    public String devid = null;
    public String fileID = null;
    public String fileName = null;
    public String filePath = null;
    public String previewPath = null;
    public String dateTime = null;
    public String videoDuration = null;
    public long fileSize = 0;
    public boolean isVideo = false;
    public boolean isSelected = false;
    public int filetype = 0;

    public LuLocalFileModel(String filePath, String devid, int filetype) {
        String fileName = LuUtil.lastPathComponent(filePath);
        // All-zero placeholder kept when the date cannot be read from the path.
        String curDate = "0000-00-00 00:00:00";
        File f = new File(filePath);
        if (filetype == LuLocalFileModel.LuLocalFileType_download) {
            // Downloaded files carry their time in the path: the last three segments are joined
            // and parsed as yyyyMMddHHmmss. Paths with three segments or fewer keep the
            // placeholder.
            String[] arrays = filePath.split("/");
            if (arrays.length > 3) {
                String d = arrays[arrays.length - 3] + arrays[arrays.length - 2] + arrays[arrays.length - 1];
                Date fileDate = DateUtil.parseStrToDate(d, "yyyyMMddHHmmss");
                curDate = DateUtil.parseDateToStr(fileDate, "yyyy-MM-dd HH:mm:ss");
            }
        } else {
            // Other files must have a name that starts with a 19-character yyyy-MM-dd_HH_mm_ss
            // stamp; a shorter name makes substring throw.
            String datePart = fileName.substring(0, "yyyy-MM-dd_HH_mm_ss".length());
            Date currentDate = DateUtil.parseStrToDate(datePart, "yyyy-MM-dd_HH_mm_ss");
            curDate = DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd HH:mm:ss");
        }
        long length = f.length();
        if (this.fileID == null) {
            // The id is the file name followed by its size in bytes. For example, "a.jpg" of 2048
            // bytes becomes "a.jpg2048".
            this.fileID = fileName + Long.valueOf(length).toString();
        }
        initFileModel(fileID, devid, fileName, filePath, filePath, curDate, "00:00", length, filetype);
    }

    public static final int LuLocalFileType_photo = 0;
    public static final int LuLocalFileType_video = 1;
    public static final int LuLocalFileType_download = 2;
    public void initFileModel(String fileid
            ,String devid
            ,String filename
            ,String filePath
            ,String previewPath
            ,String dateTime
            ,String videoDuration
            ,long fileSize
            , int filetype) {
        this.fileID = fileid;
        this.devid = devid;
        this.fileName = filename;
        this.filePath = filePath;
        this.previewPath = previewPath;
        this.dateTime = dateTime;
        this.videoDuration = videoDuration;
        this.fileSize = fileSize;
        this.filetype = filetype;
        // The video flag comes from the file name, not from filetype.
        this.isVideo = LuUtil.isVideo(this.fileName);
    }

    public String description() {
        return String.format("fileid = %s, devid = %s filename = %s previewPath = %s", this.fileID, this.devid, this.fileName, this.previewPath);
    }

    public String getFileDate() {
        return this.dateTime.substring(0, "yyyy-MM-dd".length());
    }

    public String getFileTime() {
        // Skips the date and the space after it, so "yyyy-MM-dd HH:mm:ss" gives "HH:mm:ss".
        return this.dateTime.substring("yyyy-MM-dd".length() + 1, this.dateTime.length());
    }

    /**
     * Turns the day into a number by removing its dashes, so "yyyy-MM-dd" becomes yyyyMMdd. Files
     * from the same day get the same header id.
     */
    public long getHeaderID() {
        String date = this.getFileDate();
        date = date.replace("-", "");
        return Long.parseLong(date);
    }

    @Override
    public int compareTo(LuLocalFileModel o) {
        // The comparison is reversed, so sorting puts the newest dateTime first. Plain string
        // order works because the fields are zero-padded and of fixed width.
        return (o.dateTime.compareTo(this.dateTime));
    }
}

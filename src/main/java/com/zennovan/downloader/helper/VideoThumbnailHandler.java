package com.zennovan.downloader.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * This is the class that uses the ThumbnailUtils utility class to create the 
 * thumbnails of the video files in external storage.
 */
public class VideoThumbnailHandler extends RequestHandler {

    /**The scheme 'video' in the request uris marks the requests that this class
     * creates the thumbnails for.
     ******/

    public String videoScheme="video";

    /**
     * This method takes the path of the video file and the mini kind
     * to generate a thumbnail.
     * @param request Has the request data to display as the thumbnail on the video.
     * @param networkPolicy Network policy of the request.
     * @return Returns a Result object that holds the thumbnail bitmap and where it was loaded from.
     ******/
    @Override

    public RequestHandler.Result load(Request request,int networkPolicy)  {

        //generates mini kind thumbnails of the videos

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

        // createVideoThumbnail returns null when no frame can be extracted, so the bitmap may be
        // null here.
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);

    }

    @Override

    public boolean canHandleRequest(Request data) {

        String scheme = data.uri.getScheme();
        
        // Only URIs whose scheme is exactly "video" are handled. A URI with no scheme returns
        // false.
        return videoScheme.equals(scheme);

    }
    
}

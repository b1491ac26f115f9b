/*
 * Supplies Proxy with a loader for one gallery's photos, whose id comes from the "extraid" intent
 * extra and defaults to -1.
 */
package ru.vellavio.mailsport;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;
import ru.pelraro.contentapps.engine.utils.HttpUtils;

public class GalleryProxy extends Proxy<GalleryPhotoBean> {
    @Override
    GalleryProxyLoader createLoader() {
        return new GalleryProxyLoader(getIntent().getLongExtra("extraid", -1));
    }

    private class GalleryProxyLoader extends ProxyLoader {

        public GalleryProxyLoader(long id) {
            super(id);
        }

        /**
         * Returns the stored photos for this gallery id.
         */
        @Override
        List<GalleryPhotoBean> getFromDB(long id) {
            return DatabaseManager.getInstanceDatabaseManager().getGalleryPhotos(id);
        }

        @Override
        List<GalleryPhotoBean> load(long id) throws ru.pelraro.contentapps.engine.utils.Error, JSONException {
            // Requests the GET_GALLERY address with a "?id=" query and parses the photo beans from
            // the JSON reply.
            String reply = HttpUtils.getContent(URLManager.getInstance().GET_GALLERY
                    + "?id=" + id, this, false);
            JSONObject jreply = new JSONObject(reply);
            return JSONParser.getInstanceJSONParser().getGalleryPhotoBeans(jreply);
        }

        @Override
        void save(List<GalleryPhotoBean> list) throws SQLException {
            DatabaseManager.getInstanceDatabaseManager().addGalleryPhotos(list);
        }
    }

}

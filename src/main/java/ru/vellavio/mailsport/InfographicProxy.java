/*
 * Gives a Proxy screen a single infographic, chosen by the "extraid" intent extra. Its loader can
 * read the item from the local database, fetch it as JSON over HTTP and parse it, and write
 * fetched items back to the database. Each path wraps the item in a one-element list. ProxyLoader
 * decides the order in which these three methods are called.
 */
package ru.vellavio.mailsport;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.utils.HttpUtils;

public class InfographicProxy extends Proxy<Infographic> {

    @Override
    InfographicProxyLoader createLoader() {
        // When the extra is absent the id is -1, and the loader passes it on unchanged to both the
        // database lookup and the request URL.
        return new InfographicProxyLoader(getIntent().getLongExtra("extraid", -1));
    }

    private class InfographicProxyLoader extends ProxyLoader {

        public InfographicProxyLoader(long id) {
            super(id);
        }

        @Override
        List<Infographic> getFromDB(long code) {
            Infographic infographic = null;
            try {
                infographic = DatabaseManager.getInstanceDatabaseManager().getInfographic(code);
            } catch (Exception e) {
            }
            // Any database exception is swallowed, so a failed lookup and a missing row both give
            // null rather than an empty list.
            return (infographic == null) ? null : Arrays.asList(infographic);
        }

        @Override
        List<Infographic> load(long code) throws ru.pelraro.contentapps.engine.utils.Error, JSONException {
            // For example, code 42 gives the infographic endpoint followed by "?id=42". The loader
            // itself is passed to getContent as its second argument.
            final String infographicJSON = HttpUtils.getContent(URLManager.getInstance().GET_INFOGRAPHIC + "?id=" + String.valueOf(code), this, false);
            // The parser is given the current time in milliseconds along with the parsed JSON
            // object.
            Infographic infographic = JSONParser.getInstanceJSONParser().getInfographic(new JSONObject(infographicJSON), System.currentTimeMillis());
            return Arrays.asList(infographic);
        }

        @Override
        void save(List<Infographic> container) throws SQLException {
            try {
                // Every exception is caught here, so the declared SQLException never reaches the
                // caller.
                DatabaseManager.getInstanceDatabaseManager().addInfographics(container);
            } catch (Exception e) {
            }
        }

    }
}

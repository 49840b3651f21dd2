package unnamed;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.weltaza.astrq.module.dropbox.DropboxConfig;

/**
 * One signed-in Dropbox account: the API v2 client that carries its token.
 */
public class DropboxSession {
    private final DbxClientV2 client;

    public DropboxSession(String accessToken) {
        client = DropboxConfig.newClient(accessToken);
    }

    public DbxUserFilesRequests getClient() {
        return client.files();
    }
}

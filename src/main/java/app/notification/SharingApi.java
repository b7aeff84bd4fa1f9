/*
 * Client for a remote team-sharing REST service covering folders, their collaborators and
 * resources, invitations, quick shares, contacts, and the block and spam-exclusion lists. Most
 * public calls first check isSharingDisabled, then build a URL with buildUrl and send the request
 * through the default HttpClient2 with the account's bearer token. The JSON reply is turned into
 * model objects. Any status of 300 or more is logged through logErrorResponse and treated as
 * failure. Most methods catch exceptions and report failure as null, false or an empty list, while
 * createResources, setBlockList and setSpamExclusionList throw instead. The only shared state is
 * three static helpers: the URL settings, the account manager and the Gson codec.
 */
package app.notification;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.UriUtil;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import app.model.Collaborator;
import app.model.Message;
import app.model.Resource2;
import app.model.ShareableResource;
import app.model.Task;
import app.model.TeamMember;
import app.model.FolderSnapshot;
import app.sharing.invites.ShareItem;
import t3.common.account.AccountManager;
import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;
import t3.common.certificates.UsageTokenStore;
import t3.common.licensing.client.NotLoggedInException;
import t3.utils.json.JsonCodec;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class SharingApi {

    /**
     * Supplies the API host and the base path that buildUrl joins in front of each endpoint path.
     */
    private static final ServiceUrls settings = ServiceUrls.INSTANCE;
    /**
     * Source of the bearer token attached to every request and of the login state reported by
     * isAuthenticated.
     */
    private static final AccountManager accountManager = AccountManager.INSTANCE;
    /**
     * Shared Gson from JsonCodec, used to map Task, Collaborator and TeamMember JSON and to
     * serialize the member list in setFolderShares.
     */
    private static final Gson gson = JsonCodec.getGson();

    /**
     * Returns false only when the user is logged in, the TEAM_SHARING feature is present, and the
     * usage token is verified after a refresh; any other case gives true. The refresh runs before
     * isVerified on each call, so every gated request rechecks the token. The refresh is skipped
     * when either of the first two conditions fails, because && short-circuits.
     */
    private static boolean isSharingDisabled() {
        if (isAuthenticated() && AppInfo.hasFeature(AppFeature.TEAM_SHARING)) {
            UsageTokenStore.refresh();
            if (UsageTokenStore.isVerified()) {
                return false;
            }
        }
        return true;
    }

    // Compose the URL to the team sharing API
    private static URI buildUrl(String path) {
        // Plain string concatenation, so each piece must carry its own slashes; callers pass paths
        // such as "/folder/" plus an id, and the id is inserted without URL encoding.
        String url = settings.getTeamSharingApiUrl() + settings.getTeamSharingApiBasePath() + path;
        return UriUtil.toUri(url);
    }

    private static void logErrorResponse(ApiResponse resp) {
        // The new Exception is only there to capture the current stack, so the warning shows which
        // API call received the error reply.
        Logger.warn(new Exception(), "Status code: {}, body: {}", resp.getStatusCode(), resp.getBody());
    }

    /**
     * When the item's resource is a Connection2, its read-lock flag is cleared while toJson runs
     * and then set back. Serialization therefore sees the connection unlocked, while the
     * connection keeps its own state afterward.
     */
    private static JsonObject readJsonSkippingFlag(ShareItem shareItem) {
        Resource2 resource = shareItem.getResource();
        if (resource instanceof Connection2) {
            Connection2 connection = (Connection2) resource;
            // Saved so the original value, true or false, is restored rather than forced to one
            // value.
            boolean flag = connection.isReadLock();
            connection.setReadLock(false);
            JsonObject json = shareItem.toJson();
            connection.setReadLock(flag);
            return json;
        } else {
            return shareItem.toJson();
        }
    }

    /**
     * Returns a mutable list that is empty when sharing is off, on an error status or on an
     * exception, so callers cannot tell "no folders" from a failure.
     */
    public static List<FolderSnapshot> getSharedFolders() {
        List<FolderSnapshot> list = new ArrayList<>();
        if (isSharingDisabled()) {
            return list;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/folder"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            // Redirects count as failures too; for example a 204 reply passes and a 304 reply
            // fails.
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(FolderSnapshot.fromJson4(el.getAsJsonObject())));
                // Sorts ascending by the timestamp in each resource id; for example, folders
                // stamped 200 and 100 come back in the order 100, 200.
                list.sort(Comparator.comparingInt(x -> x.resource.getId().getTimestamp()));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return list;
    }

    /**
     * Returns null when sharing is off, when the server answers with an error status, or when the
     * request or parsing throws.
     */
    public static FolderSnapshot getFolder(String folderId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/folder/" + folderId))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
                return null;
            } else {
                return FolderSnapshot.fromJson4(resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * The callback only receives exceptions; an error status is just logged and returns null, the
     * same as when sharing is off. A null result without a callback therefore does not mean
     * success. The callback must be non-null whenever an exception can occur.
     */
    public static FolderSnapshot createFolder(String name, Consumer<Exception> callback) {
        if (isSharingDisabled()) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        try {
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/folder"), json)
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return FolderSnapshot.fromJson4(resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
            callback.accept(ex);
        }
        return null;
    }

    /**
     * Sends a PATCH carrying only the new name and returns the folder as the server reports it
     * after the change, or null on any failure.
     */
    public static FolderSnapshot renameFolder(String folderId, String name) {
        if (isSharingDisabled()) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        try {
            ApiResponse resp = HttpClient2.getDefault().patchJson(buildUrl("/folder/" + folderId), json)
                    .bearerAuth(accountManager.getAccessToken())
                    .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return FolderSnapshot.fromJson4(resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Returns true only for a status below 300, and false when sharing is off, on an error status,
     * or on an exception.
     */
    public static boolean deleteFolder(String folderId) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().delete(buildUrl("/folder/" + folderId))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp.getStatusCode() < 300;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Removes the current user's subscription with a POST that has no body; the result follows the
     * same below-300 rule as deleteFolder.
     */
    public static boolean unsubscribeFolder(String folderId) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().post(buildUrl("/folder/" + folderId + "/unsubscribe"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp.getStatusCode() < 300;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Gson decodes each invitation as a Task, and the list is sorted oldest id timestamp first; it
     * is empty on any failure.
     */
    public static List<Task> getInvitations() {
        List<Task> list = new ArrayList<>();
        if (isSharingDisabled()) {
            return list;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/invitation"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(gson.fromJson(el, Task.class)));
                list.sort(Comparator.comparingInt(x -> x.getId().getTimestamp()));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return list;
    }

    public static Task getInvitation(String invitationId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/invitation/" + invitationId))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                // Gson maps the response body onto Task; every failure path falls through to null.
                return gson.fromJson(resp.getBodyAsJsonObject(), Task.class);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Sends up to 100 distinct ids and returns the ones the server lists under
     * successfullyApplied. Empty input or sharing being off yields an immutable empty list, but an
     * error status or exception yields null, so callers must handle both cases.
     */
    public static List<String> acceptInvitations(List<String> list) {
        if (list.isEmpty() || isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray json = new JsonArray();
            // Duplicates are dropped before the cap, keeping first-seen order. For example, 150
            // ids with 20 repeats leave 130, of which the first 100 are sent and the last 30 are
            // ignored.
            list.stream().distinct().limit(100).forEach(json::add);
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/invitation/accept"), json)
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                List<String> applied = new ArrayList<>();
                // The reply must be an object holding a successfullyApplied array; if the array is
                // absent, the resulting exception is caught and null is returned.
                json = resp.getBodyAsJsonObject().getAsJsonArray("successfullyApplied");
                json.forEach(el -> applied.add(el.getAsString()));
                return applied;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Same contract as acceptInvitations, sent to the decline endpoint: at most 100 distinct ids,
     * the applied ids returned, null on failure.
     */
    public static List<String> declineInvitations(List<String> list) {
        if (list.isEmpty() || isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray json = new JsonArray();
            list.stream().distinct().limit(100).forEach(json::add);
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/invitation/decline"), json)
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                List<String> applied = new ArrayList<>();
                json = resp.getBodyAsJsonObject().getAsJsonArray("successfullyApplied");
                json.forEach(el -> applied.add(el.getAsString()));
                return applied;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Returns the folder's collaborators, or an empty list when sharing is off or anything fails.
     */
    public static List<Collaborator> getFolderShares(String folderId) {
        List<Collaborator> list = new ArrayList<>();
        if (isSharingDisabled()) {
            return list;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/folder/" + folderId + "/shared"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(gson.fromJson(el, Collaborator.class)));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return list;
    }

    /**
     * Replaces the folder's share list with a PUT. Unlike most calls, the response is returned
     * even for an error status, so the caller can inspect the code and body. Null means sharing is
     * off or an exception occurred, and an exception is also passed to the callback.
     */
    public static ApiResponse setFolderShares(String folderId, List<TeamMember> shares, Consumer<Exception> callback) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            // The member list is serialized with the shared Gson to form the PUT body.
            ApiResponse resp = HttpClient2.getDefault().putJson(buildUrl("/folder/" + folderId + "/shared"),
                gson.toJson(shares))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp;
        } catch (Exception ex) {
            Logger.error(ex);
            callback.accept(ex);
        }
        return null;
    }

    /**
     * Fetches one resource of a folder, and fromJson3 receives folderId along with the body; null
     * on any failure.
     */
    public static ShareableResource getFolderResource(String folderId, String resourceId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/folder/" + folderId + "/resource/" + resourceId))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return ShareableResource.fromJson3(folderId, resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Uploads several share items in one request and returns the resources parsed from the reply's
     * created array. Unlike most calls this one throws: an error status becomes an Exception whose
     * message is the response body, and network or parsing errors propagate. Null only means
     * sharing is off.
     */
    public static List<ShareableResource> createResources(String folderId, List<ShareItem> list) throws Exception {
        if (isSharingDisabled()) {
            return null;
        }
        JsonArray json = new JsonArray();
        // Each item goes through readJsonSkippingFlag, so Connection2 resources are serialized
        // with their read lock cleared.
        list.stream().map(SharingApi::readJsonSkippingFlag).forEach(json::add);
        ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/folder/" + folderId + "/resource"), json)
            .bearerAuth(accountManager.getAccessToken())
            .execute();
        if (resp.getStatusCode() >= 300) {
            logErrorResponse(resp);
            throw new Exception(resp.getBody());
        } else {
            List<ShareableResource> created = new ArrayList<>();
            json = resp.getBodyAsJsonObject().getAsJsonArray("created");
            // Every created entry is tied to the same folderId that the request targeted.
            json.forEach(el -> created.add(ShareableResource.fromJson3(folderId, el.getAsJsonObject())));
            return created;
        }
    }

    /**
     * Sends the resource's full JSON in a PATCH addressed by its metadata UUID and returns the
     * server's version, or null on any failure.
     */
    public static ShareableResource updateResource(String folderId, ShareableResource resource) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().patchJson(buildUrl("/folder/" + folderId + "/resource/" + resource.getMetadataUuid()),
                readJsonSkippingFlag(resource))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return ShareableResource.fromJson3(folderId, resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Sends the ids as given, with no deduplication or size cap, unlike the invitation and
     * quick-share batch calls. Returns true only for a status below 300.
     */
    public static boolean deleteResources(String folderId, List<String> list) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            JsonArray json = new JsonArray();
            list.forEach(json::add);
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/folder/" + folderId + "/deleteResources"), json)
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp.getStatusCode() < 300;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Takes the server-side lock on a resource and returns true only when the server answers below
     * 300; releaseResource gives the lock up.
     */
    public static boolean lockResource(String folderId, String resourceId) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().post(buildUrl("/folder/" + folderId + "/resource/" + resourceId + "/lock"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp.getStatusCode() < 300;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Returns true only when the server answers below 300, the same rule as lockResource.
     */
    public static boolean releaseResource(String folderId, String resourceId) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().post(buildUrl("/folder/" + folderId + "/resource/" + resourceId + "/release"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            }
            return resp.getStatusCode() < 300;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Quick shares come back as Message objects sorted by object-id timestamp, oldest first; the
     * list is empty on any failure.
     */
    public static List<Message> getQuickShares() {
        List<Message> list = new ArrayList<>();
        if (isSharingDisabled()) {
            return list;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/quickShare"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(Message.fromJsonObject(el.getAsJsonObject())));
                list.sort(Comparator.comparingInt(x -> x.getObjectId().getTimestamp()));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return list;
    }

    /**
     * Returns true only for a status below 300; the response body is not read.
     */
    public static boolean createQuickShare(Message message) {
        if (isSharingDisabled()) {
            return false;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/quickShare"),
                readJsonSkippingFlag(message))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return true;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Reads a quick share through its preview endpoint without accepting it; null on any failure.
     */
    public static Message previewQuickShare(String quickshareId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/quickShare/" + quickshareId + "/preview"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return Message.fromJsonObject(resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Accepting is a POST with no body and returns the resulting message, or null on any failure.
     */
    public static Message acceptQuickShare(String quickshareId) {
        if (isSharingDisabled()) {
            return null;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().post(buildUrl("/quickShare/" + quickshareId + "/accept"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                return Message.fromJsonObject(resp.getBodyAsJsonObject());
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Batch rejection with the same 100-distinct-id cap and return contract as acceptInvitations.
     */
    public static List<String> rejectQuickShares(List<String> list) {
        if (list.isEmpty() | isSharingDisabled()) {
            return Collections.emptyList();
        }
        try {
            JsonArray json = new JsonArray();
            list.stream().distinct().limit(100).forEach(json::add);
            ApiResponse resp = HttpClient2.getDefault().postJson(buildUrl("/quickShare/reject"), json)
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                List<String> applied = new ArrayList<>();
                json = resp.getBodyAsJsonObject().getAsJsonArray("successfullyApplied");
                json.forEach(el -> applied.add(el.getAsString()));
                return applied;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Returns the contact list as TeamMember objects, or an empty list on any failure.
     */
    public static List<TeamMember> getContacts() {
        List<TeamMember> list = new ArrayList<>();
        if (isSharingDisabled()) {
            return list;
        }
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/contactList"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(gson.fromJson(el, TeamMember.class)));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return list;
    }

    /**
     * This call has no isSharingDisabled gate, so the request is sent whenever it is called. Each
     * element must be an object with a string content field. Failure is signalled by null, not by
     * an empty list.
     */
    public static List<String> getBlockList() {
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/blockList"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                List<String> list = new ArrayList<>();
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(el.getAsJsonObject().get("content").getAsString()));
                return list;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Replaces the whole block list in one PUT, wrapping each string as an object with a content
     * property. There is no sharing gate here, and errors are thrown rather than returned. An
     * error status is logged and then turned into a ServiceException parsed from the body.
     */
    public static void setBlockList(List<String> list) throws IOException, NotLoggedInException, ServiceException {
        JsonArray json = new JsonArray();
        list.forEach(content -> {
            JsonObject item = new JsonObject();
            item.addProperty("content", content);
            json.add(item);
        });
        ApiResponse resp = HttpClient2.getDefault().putJson(buildUrl("/blockList"), json)
            .bearerAuth(accountManager.getAccessToken())
            .execute();
        if (resp.getStatusCode() >= 300) {
            logErrorResponse(resp);
            throw ServiceException.parse(resp.getBody());
        }
    }

    /**
     * Same shape and rules as getBlockList, applied to the spam-exclusion list.
     */
    public static List<String> getSpamExclusionList() {
        try {
            ApiResponse resp = HttpClient2.getDefault().get(buildUrl("/spamExclusionList"))
                .bearerAuth(accountManager.getAccessToken())
                .execute();
            if (resp.getStatusCode() >= 300) {
                logErrorResponse(resp);
            } else {
                List<String> list = new ArrayList<>();
                resp.getBodyAsJsonArray().forEach(el ->
                    list.add(el.getAsJsonObject().get("content").getAsString()));
                return list;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Mirror of setBlockList for the spam-exclusion list: all entries are replaced in one PUT, and
     * errors are thrown.
     */
    public static void setSpamExclusionList(List<String> list) throws IOException, NotLoggedInException, ServiceException {
        JsonArray json = new JsonArray();
        list.forEach(content -> {
            JsonObject item = new JsonObject();
            item.addProperty("content", content);
            json.add(item);
        });
        ApiResponse resp = HttpClient2.getDefault().putJson(buildUrl("/spamExclusionList"), json)
            .bearerAuth(accountManager.getAccessToken())
            .execute();
        if (resp.getStatusCode() >= 300) {
            logErrorResponse(resp);
            throw ServiceException.parse(resp.getBody());
        }
    }

    /**
     * Reports only the login state; it does not check the feature flag or usage token that
     * isSharingDisabled also requires.
     */
    public static boolean isAuthenticated() {
        return accountManager.isAuthenticated();
    }
}

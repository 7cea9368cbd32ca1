// Stand-in replacement for the app's API server: builds the answers (config, pages of widgets,
// post details, relatives, search, deep links, files) from the JSON data files.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data files: config.json (AppSettings without Topics), topics.json, pages.json (pages whose
 * blocks are widgets; a block picks its posts by "Ids", "Term", "Types" or "Parent" and pages
 * them by "Size"), posts.json (posts in the app's shape; "Type", "Path", "Terms" and
 * "Relatives" are resolved here) and media/ (files served as they are). "{base}" in the data
 * becomes this server's root URL.
 */
final class Content {

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final int SEARCH_PAGE_SIZE = 4;
    private static final int TERM_PAGE_SIZE = 4;
    private static final List<String> BLOCK_KEYS = Arrays.asList("Ids", "Term", "Types", "Parent", "Size");
    private static final Pattern POST_URL = Pattern.compile("^posts/([^/]+)(/downrelatives)?$");
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path mediaDir;
    private final JsonObject config;
    private final JsonArray topics;
    private final String site;
    private final JsonObject labels;
    private final JsonObject terms;
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /** Posts, newest first. */
    private final List<JsonObject> byDate = new ArrayList<>();
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();

    Content(Path dataDir, String root) throws IOException {
        mediaDir = dataDir.resolve("media");
        config = read(dataDir, "config.json", root).getAsJsonObject();
        topics = read(dataDir, "topics.json", root).getAsJsonArray();
        JsonObject data = read(dataDir, "posts.json", root).getAsJsonObject();
        site = data.get("Site").getAsString();
        labels = data.getAsJsonObject("Labels");
        terms = data.getAsJsonObject("Terms");
        for (JsonElement post : data.getAsJsonArray("Posts")) {
            posts.put(str(post.getAsJsonObject(), "PublicId"), post.getAsJsonObject());
            byDate.add(post.getAsJsonObject());
        }
        byDate.sort((a, b) -> str(b, "PostDate").compareTo(str(a, "PostDate")));
        for (JsonElement page : read(dataDir, "pages.json", root).getAsJsonArray()) {
            pages.put(str(page.getAsJsonObject(), "Url"), page.getAsJsonObject());
        }
    }

    private static JsonElement read(Path dir, String name, String root) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", root));
    }

    static Answer answer(int status, String type, byte[] body) {
        return new Answer(status, type, body);
    }

    private Answer json(JsonElement element) {
        return answer(200, "application/json; charset=utf-8", gson.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    /**
     * configs, topics, or a page url. A url that names nothing is tried again without a leading
     * "posts/" (HeaderWidget prefixes it to MoreLink).
     */
    Answer get(String path, int page, String block) {
        if (path.equals("configs")) {
            JsonObject settings = config.deepCopy();
            settings.add("Topics", topics.deepCopy());
            return json(settings);
        }
        if (path.equals("topics")) {
            return json(topics);
        }
        for (String url = path; ; url = url.substring("posts/".length())) {
            JsonObject result = page(url, page, block);
            if (result != null) {
                return json(result);
            }
            if (!url.startsWith("posts/")) {
                return answer(404, null, null);
            }
        }
    }

    Answer file(String name) throws IOException {
        Path file = mediaDir.resolve(name).normalize();
        if (!file.startsWith(mediaDir.normalize()) || !Files.isRegularFile(file)) {
            return answer(404, null, null);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return answer(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    /**
     * Counts a view of the post (its Views, which the posts show): 200, or 404 for an unknown post.
     */
    synchronized Answer trackView(String id) {
        JsonObject post = posts.get(id);
        if (post == null) {
            return answer(404, null, null);
        }
        post.addProperty("Views", post.has("Views") ? post.get("Views").getAsInt() + 1 : 1);
        return answer(200, null, null);
    }

    /**
     * The page a url names: a page of pages.json, posts/{id} (details), posts/{id}/downrelatives
     * (the posts that name it among their Relatives) or a term url; null if none, or if the
     * requested page number is past the last.
     */
    private JsonObject page(String url, int page, String block) {
        if (pages.containsKey(url)) {
            return renderPage(url, pages.get(url), page, block);
        }
        Matcher matcher = POST_URL.matcher(url);
        if (matcher.matches() && posts.containsKey(matcher.group(1))) {
            JsonObject post = posts.get(matcher.group(1));
            if (matcher.group(2) == null) {
                return renderPage(url, details(post), page, block);
            }
            JsonObject children = listBlock(str(post, "Title"), "Parent", str(post, "PublicId"));
            return renderPage(url, pageOf(str(post, "Title"), str(post, "Path"), children), page, block);
        }
        String term = termOfUrl(url);
        if (term != null) {
            String name = str(terms.getAsJsonObject(term), "name");
            return renderPage(url, pageOf(name, url, listBlock(name, "Term", term)), page, block);
        }
        return null;
    }

    private static JsonObject pageOf(String title, String path, JsonObject block) {
        JsonObject page = new JsonObject();
        page.addProperty("Title", title);
        page.addProperty("Path", path);
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        page.add("Blocks", blocks);
        return page;
    }

    private static JsonObject listBlock(String title, String key, String value) {
        JsonObject block = new JsonObject();
        block.addProperty("Id", "posts");
        block.addProperty("Style", "list");
        block.addProperty("Title", title);
        block.addProperty(key, value);
        block.addProperty("Size", TERM_PAGE_SIZE);
        block.add("ViewOptions", new JsonObject());
        return block;
    }

    private static JsonObject details(JsonObject post) {
        JsonObject block = new JsonObject();
        block.addProperty("Id", "details");
        block.addProperty("Style", "details");
        JsonArray ids = new JsonArray();
        ids.add(str(post, "PublicId"));
        block.add("Ids", ids);
        block.add("ViewOptions", new JsonObject());
        return pageOf(str(post, "Title"), str(post, "Path"), block);
    }

    private String termOfUrl(String url) {
        int slash = url.indexOf('/');
        if (slash < 0 || !terms.has(url.substring(slash + 1))) {
            return null;
        }
        String key = url.substring(slash + 1);
        return url.substring(0, slash).equals(str(terms.getAsJsonObject(key), "taxonomy")) ? key : null;
    }

    /**
     * Page 1 holds every block. A later page, or a named block, holds only that block (or the
     * first block that selects posts) with its slice of posts.
     */
    private JsonObject renderPage(String url, JsonObject definition, int page, String block) {
        JsonArray widgets = new JsonArray();
        for (JsonElement element : definition.getAsJsonArray("Blocks")) {
            JsonObject def = element.getAsJsonObject();
            if (page == 1 && block == null) {
                widgets.add(renderBlock(url, def, 1));
            } else if (block != null ? block.equals(str(def, "Id")) : selection(def) != null) {
                JsonObject widget = renderBlock(url, def, page);
                if (widget == null) {
                    return null;
                }
                widgets.add(widget);
                break;
            }
        }
        if (widgets.size() == 0 && definition.getAsJsonArray("Blocks").size() > 0) {
            return null;
        }
        JsonObject info = new JsonObject();
        String path = definition.has("Path") ? str(definition, "Path") : url;
        info.addProperty("PublicUrl", site + path);
        info.addProperty("PageTitle", str(definition, "Title"));
        info.addProperty("PublicId", url);
        info.addProperty("navPath", url);
        JsonObject result = new JsonObject();
        result.add("PageInfo", info);
        result.add("Blocks", widgets);
        return result;
    }

    /**
     * The block as a widget with its page of Posts, and a LoadMoreLink when more posts follow;
     * null for a page past the last.
     */
    private JsonObject renderBlock(String url, JsonObject def, int page) {
        JsonObject widget = def.deepCopy();
        for (String key : BLOCK_KEYS) {
            widget.remove(key);
        }
        List<JsonObject> selected = selection(def);
        if (selected == null) {
            return page == 1 ? widget : null;
        }
        int size = def.has("Size") ? Math.max(1, def.get("Size").getAsInt()) : Math.max(1, selected.size());
        int from = (page - 1) * size;
        if (page > 1 && from >= selected.size()) {
            return null;
        }
        int to = Math.min(selected.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject post : selected.subList(from, to)) {
            list.add(renderPost(post, true));
        }
        widget.add("Posts", list);
        if (to < selected.size()) {
            widget.addProperty("LoadMoreLink", url + "?block=" + str(def, "Id") + "&page=" + (page + 1));
        }
        return widget;
    }

    /**
     * The posts a block selects: its Ids in order, or every post (newest first) that has the
     * Term, one of the Types, or the Parent among its Relatives; null for a block without posts.
     */
    private List<JsonObject> selection(JsonObject def) {
        List<JsonObject> list = new ArrayList<>();
        if (def.has("Ids")) {
            for (String id : strings(def, "Ids")) {
                if (posts.containsKey(id)) {
                    list.add(posts.get(id));
                }
            }
            return list;
        }
        Predicate<JsonObject> filter;
        if (def.has("Term")) {
            filter = post -> strings(post, "Terms").contains(str(def, "Term"));
        } else if (def.has("Types")) {
            Set<String> types = new HashSet<>(Arrays.asList(str(def, "Types").split(",")));
            filter = post -> types.contains(str(post, "Type"));
        } else if (def.has("Parent")) {
            filter = post -> strings(post, "Relatives").contains(str(def, "Parent"));
        } else {
            return null;
        }
        for (JsonObject post : byDate) {
            if (filter.test(post)) {
                list.add(post);
            }
        }
        return list;
    }

    /**
     * A post in the app's shape: PostType from Type, PublicUrl from Path, DisplayDate from
     * PostDate, Terms from their keys (the first is the main term and gives the Tag), SubPosts,
     * and (for a full post) Relatives as widgets holding the related post.
     */
    private JsonObject renderPost(JsonObject post, boolean full) {
        JsonObject out = post.deepCopy();
        for (String key : Arrays.asList("Type", "Path", "Terms", "Relatives", "SubPosts")) {
            out.remove(key);
        }
        String type = str(post, "Type");
        if (type != null) {
            JsonObject postType = new JsonObject();
            postType.addProperty("Code", type);
            out.add("PostType", postType);
        }
        if (post.has("Path")) {
            out.addProperty("PublicUrl", site + str(post, "Path"));
        }
        if (post.has("PostDate")) {
            out.addProperty("DisplayDate", LocalDateTime.parse(str(post, "PostDate")).format(DISPLAY_DATE));
        }
        JsonArray termList = new JsonArray();
        for (String key : strings(post, "Terms")) {
            JsonObject data = terms.getAsJsonObject(key);
            String url = str(data, "taxonomy") + "/" + key;
            JsonObject term = new JsonObject();
            term.addProperty("Name", str(data, "name"));
            term.addProperty("Taxonomy", str(data, "taxonomy"));
            term.addProperty("IsMain", termList.size() == 0);
            term.addProperty("Url", url);
            if (termList.size() == 0) {
                JsonObject tag = new JsonObject();
                tag.addProperty("Title", str(data, "name"));
                tag.addProperty("Label", key);
                tag.addProperty("Url", url);
                tag.addProperty("Style", str(data, "color"));
                out.add("Tag", tag);
            }
            termList.add(term);
        }
        out.add("Terms", termList);
        JsonArray subPosts = new JsonArray();
        if (full && post.has("SubPosts")) {
            for (JsonElement sub : post.getAsJsonArray("SubPosts")) {
                subPosts.add(renderPost(sub.getAsJsonObject(), false));
            }
        }
        out.add("SubPosts", subPosts);
        if (full && post.has("Relatives")) {
            JsonArray relatives = new JsonArray();
            for (String id : strings(post, "Relatives")) {
                JsonObject related = posts.get(id);
                if (related != null) {
                    JsonObject widget = new JsonObject();
                    widget.addProperty("Id", id);
                    widget.addProperty("Type", str(related, "Type"));
                    widget.addProperty("Display", labels.has(str(related, "Type")) ? str(labels, str(related, "Type")) : "");
                    JsonArray list = new JsonArray();
                    list.add(renderPost(related, false));
                    widget.add("Posts", list);
                    relatives.add(widget);
                }
            }
            out.add("Relatives", relatives);
        }
        return out;
    }

    /**
     * {"query", "types"}: the posts (newest first) of one of the types (comma list; empty for
     * all) whose title, summary, content or term names hold every word of the query, a page at a
     * time, with NextURL for the next page.
     */
    Answer search(JsonObject body, int page) {
        String query = body.has("query") && !body.get("query").isJsonNull() ? str(body, "query").trim().toLowerCase(Locale.ROOT) : "";
        Set<String> types = new HashSet<>();
        if (body.has("types") && !body.get("types").isJsonNull()) {
            for (String type : str(body, "types").split(",")) {
                if (!type.trim().isEmpty()) {
                    types.add(type.trim());
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : query.isEmpty() ? new ArrayList<JsonObject>() : byDate) {
            if (!types.isEmpty() && !types.contains(str(post, "Type"))) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (String key : Arrays.asList("Title", "Summary", "Content")) {
                text.append(' ').append(post.has(key) ? str(post, key).replaceAll("<[^>]*>", " ") : "");
            }
            for (String term : strings(post, "Terms")) {
                text.append(' ').append(str(terms.getAsJsonObject(term), "name"));
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.split("\\s+")) {
                all &= haystack.contains(word);
            }
            if (all) {
                found.add(post);
            }
        }
        JsonArray items = new JsonArray();
        int from = (page - 1) * SEARCH_PAGE_SIZE;
        int to = Math.min(found.size(), from + SEARCH_PAGE_SIZE);
        for (int i = from; i < to; i++) {
            JsonObject post = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("Action", action(post));
            item.addProperty("Title", str(post, "Title"));
            item.addProperty("APIUrl", "posts/" + str(post, "PublicId"));
            item.addProperty("ImageUrl", coverImage(post));
            item.addProperty("PostId", str(post, "PublicId"));
            item.addProperty("Date", LocalDateTime.parse(str(post, "PostDate")).format(DISPLAY_DATE));
            item.addProperty("isPostDetails", true);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("SearchItems", items);
        if (to < found.size()) {
            result.addProperty("NextURL", "Search?page=" + (page + 1));
        }
        return json(result);
    }

    /** "video" or "audio" for a post whose main media is one, else "details". */
    private static String action(JsonObject post) {
        if (post.has("Medias")) {
            for (JsonElement media : post.getAsJsonArray("Medias")) {
                JsonObject m = media.getAsJsonObject();
                String type = str(m, "Type");
                if ("main".equals(str(m, "Placement")) && ("video".equals(type) || "audio".equals(type))) {
                    return type;
                }
            }
        }
        return "details";
    }

    /** The cover as Post.getCoverImage picks it: first "cover", else last "main", else first. */
    private static String coverImage(JsonObject post) {
        JsonObject cover = null;
        if (post.has("Medias")) {
            for (JsonElement media : post.getAsJsonArray("Medias")) {
                String placement = str(media.getAsJsonObject(), "Placement");
                if ("cover".equals(placement)) {
                    cover = media.getAsJsonObject();
                    break;
                } else if ("main".equals(placement) || cover == null) {
                    cover = media.getAsJsonObject();
                }
            }
        }
        if (cover == null) {
            return null;
        }
        return cover.has("Thumbnail") ? str(cover, "Thumbnail") : "image".equals(str(cover, "Type")) ? str(cover, "MediaUrl") : null;
    }

    /**
     * {"url"}: the page the link's path names on the website: a post (its details page), a page
     * of pages.json or a term; an empty answer for any other link.
     */
    Answer deeplink(JsonObject body) {
        String path;
        try {
            path = new URI(str(body, "url").trim()).getPath().replaceAll("^/+|/+$", "");
        } catch (Exception e) {
            return answer(200, null, null);
        }
        for (JsonObject post : posts.values()) {
            if (path.equals(str(post, "Path"))) {
                return json(renderPage("posts/" + str(post, "PublicId"), details(post), 1, null));
            }
        }
        for (Map.Entry<String, JsonObject> page : pages.entrySet()) {
            JsonObject def = page.getValue();
            if (path.equals(def.has("Path") ? str(def, "Path") : page.getKey())) {
                return json(renderPage(page.getKey(), def, 1, null));
            }
        }
        JsonObject page = termOfUrl(path) != null ? page(path, 1, null) : null;
        return page != null ? json(page) : answer(200, null, null);
    }
}

package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.GroupFile;

/**
 * Stand-in for the group files of the "edu_messenger" server (HttpActions.GETAPPFILELIST and
 * DOWNADDRESS): the files uploaded to a group (Store.groupFiles), listed by page in the order the
 * app asks for, and downloaded by fezoId. A picture is its own preview; other files have none.
 */
final class Groups {

	private static final String BASE = "edu_messenger/appFile/";

	static void routes(Map<String, Handler> r, final Store s) {
		r.put(BASE + "getAppFileList.action", q -> list(s, q));
		r.put(BASE + "downloadFile.action", q -> download(s, q));
	}

	/**
	 * groupId, orderBy ("create_time" newest first, "file_type" by extension, "creator_id" by
	 * uploader), page (from 1), rows: {total, rows:[{fezoId, fileName, extName, fileSize,
	 * createTime, creatorName, thumbnailFezoIds}]} as entity/GroupFileList reads it.
	 */
	static Object list(Store s, Request q) {
		List<GroupFile> files = new ArrayList<GroupFile>(s.groupFiles.getOrDefault(q.get("groupId"),
				new ArrayList<GroupFile>()));
		switch (q.get("orderBy")) {
		case "file_type":
			files.sort(Comparator.comparing((GroupFile f) -> f.extName));
			break;
		case "creator_id":
			files.sort(Comparator.comparing((GroupFile f) -> f.creatorName));
			break;
		default:
			files.sort(Comparator.comparingLong((GroupFile f) -> f.createTime).reversed());
			break;
		}
		int rows = q.getInt("rows", 20);
		int page = q.getInt("page", 1);
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * rows; i >= 0 && i < files.size() && i < page * rows; i++) {
			GroupFile f = files.get(i);
			Map<String, Object> m = Store.map("fezoId", f.fezoId, "fileName", f.fileName, "extName", f.extName,
					"fileSize", f.fileSize, "createTime", f.createTime, "creatorName", f.creatorName);
			if (isPicture(f.extName)) {
				m.put("thumbnailFezoIds", "[" + f.fezoId + "]");
			}
			out.add(m);
		}
		return Store.map("total", files.size(), "rows", out);
	}

	/** fezoId (fileName is only a name for the download): the file's bytes, 404 when unknown. */
	static Object download(Store s, Request q) {
		for (List<GroupFile> files : s.groupFiles.values()) {
			for (GroupFile f : files) {
				if (f.fezoId.equals(q.get("fezoId"))) {
					return f.data;
				}
			}
		}
		return null;
	}

	private static boolean isPicture(String extName) {
		return List.of("jpg", "jpeg", "png", "gif", "bmp").contains(extName.toLowerCase());
	}
}

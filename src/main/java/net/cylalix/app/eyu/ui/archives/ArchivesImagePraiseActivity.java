package net.cylalix.app.eyu.ui.archives;

/**
 * The picture pager of ArchivesImageActivity, as opened from chat pictures and classroom records
 * (ArchivesShow picUrl or "imgurls", and "index").
 */
public class ArchivesImagePraiseActivity extends ArchivesImageActivity {
}

package com.fendefen.technology.bimsightnote;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int comment_text_size=0x7f050002;
        public static final int title_text_size=0x7f050003;
    }
    public static final class drawable {
        public static final int barbutton=0x7f020000;
        public static final int customedittext=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int splashlandscape=0x7f020003;
        public static final int splashportrait=0x7f020004;
        public static final int fendefen=0x7f020005;
        public static final int fendefen_icon=0x7f020006;
        public static final int fendefen_icon1=0x7f020007;
        public static final int textfield_default=0x7f020008;
        public static final int textfield_disabled=0x7f020009;
    }
    public static final class id {
        public static final int AuthorEdit=0x7f090001;
        public static final int AuthorText=0x7f090000;
        public static final int CommentEdit=0x7f090003;
        public static final int CommentText=0x7f090002;
        public static final int action_add=0x7f090014;
        public static final int action_delete=0x7f090016;
        public static final int action_share=0x7f090015;
        public static final int add_comment_add=0x7f090013;
        public static final int author=0x7f090006;
        public static final int comment=0x7f090008;
        public static final int commentsView=0x7f090005;
        public static final int contentlayout=0x7f09000a;
        public static final int custom_row_tablelayout=0x7f09000e;
        public static final int date=0x7f090007;
        public static final int first_comment_list=0x7f090010;
        public static final int full_image=0x7f090012;
        public static final int last_date_list=0x7f090011;
        public static final int listButton=0x7f09000c;
        public static final int snapshotView=0x7f090004;
        public static final int splashimage=0x7f090009;
        public static final int title=0x7f09000d;
        public static final int title_list=0x7f09000f;
        public static final int titlelayout=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_add_comment=0x7f030000;
        public static final int activity_note_detail=0x7f030001;
        public static final int comments_row_view=0x7f030002;
        public static final int custom_list_view=0x7f030003;
        public static final int custom_row_view=0x7f030004;
        public static final int full_screen_image=0x7f030005;
    }
    public static final class menu {
        public static final int add_comment=0x7f080000;
        public static final int main=0x7f080001;
    }
    public static final class raw {
        public static final int instructions=0x7f040000;
    }
    public static final class string {
        public static final int SnapshotView_description=0x7f060004;
        public static final int action_settings=0x7f060002;
        public static final int add=0x7f06000b;
        public static final int add_a_comment=0x7f060005;
        public static final int app_name=0x7f060000;
        public static final int author=0x7f060009;
        public static final int author_alert_string=0x7f06000f;
        public static final int cancel_button_string=0x7f060017;
        public static final int comment=0x7f06000a;
        public static final int comment_alert_string=0x7f060010;
        public static final int confirm_button_string=0x7f060016;
        public static final int delete_a_note=0x7f060006;
        public static final int delete_note_alert_string=0x7f06000e;
        public static final int delete_note_alert_title=0x7f060015;
        public static final int hello_world=0x7f060003;
        public static final int sent_to=0x7f06000d;
        public static final int set_name_empty_alert_string=0x7f060014;
        public static final int set_name_exist_string=0x7f060013;
        public static final int set_note_name_alert_string=0x7f060011;
        public static final int set_project_name_alert_string=0x7f060012;
        public static final int share=0x7f06000c;
        public static final int title_activity_add_comment=0x7f060007;
        public static final int title_activity_full_screen=0x7f060008;
        public static final int title_note_detail=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}

package com.jd.lib.icssdk;

public final class R {

    public static final class layout {
        public static final int group_item_qa_layout;
        public static final int group_members_item;
        public static final int group_members_item_tip;
        public static final int group_search_members_item;
        public static final int icssdk_activity_file_download;
        public static final int ics_app_network_and_reload_model=1208221757;
        public static final int item_group_chat_inventory_detail=1208221759; //群聊库存清单
        public static final int item_group_chat_product_detail=1208221760; //群聊商品列表
        public static final int item_see_more=1208221761;
        public static final int jd_ics_action_loading_layout;

        public static final int jd_ics_sdk_activity_audio_switch;
        public static final int jd_ics_sdk_activity_bridgeh5=1208221764;
        public static final int jd_ics_sdk_activity_camera_review;
        public static final int jd_ics_sdk_activity_chat;
        public static final int jd_ics_sdk_activity_chatting_toolbar;
        public static final int jd_ics_sdk_activity_entry;
        public static final int jd_ics_sdk_activity_group_setting_toolbar;
        public static final int jd_ics_sdk_activity_groupchatting_toolbar;
        public static final int jd_ics_sdk_activity_image_preview;
        public static final int jd_ics_sdk_activity_image_select;
        public static final int jd_ics_sdk_activity_main;
        public static final int jd_ics_sdk_activity_picture_gallery;
        public static final int jd_ics_sdk_activity_space_toolbar;
        public static final int jd_ics_sdk_activity_webview;
        public static final int jd_ics_sdk_audio =1208221777;
        public static final int jd_ics_sdk_base_activity_root;
        public static final int jd_ics_sdk_base_activity_toolbar;
        public static final int jd_ics_sdk_bottom_bar=1208221780;

        public static final int jd_ics_sdk_chat_down_file_view;
        public static final int jd_ics_sdk_chat_down_jimi_evaluate;
        public static final int jd_ics_sdk_chat_down_picture_view;
        public static final int jd_ics_sdk_chat_down_skill_group_view;
        public static final int jd_ics_sdk_chat_down_transfer;
        public static final int jd_ics_sdk_chat_fragment_joy_small;
        public static final int jd_ics_sdk_chat_jimi_quick_card_view;
        public static final int jd_ics_sdk_chat_joy_smile_gridview;

        public static final int jd_ics_sdk_chat_layout_bool_for_pro_order_left_templet=1208221789;
        public static final int jd_ics_sdk_chat_layout_bool_left_templet;
        public static final int jd_ics_sdk_chat_layout_bool_one_button_templet=1208221791;
        public static final int jd_ics_sdk_chat_layout_bool_two_button_templet=1208221792;
        public static final int jd_ics_sdk_chat_layout_evaluate_left_templet;

        public static final int jd_ics_sdk_chat_layout_image_left_templet;
        public static final int jd_ics_sdk_chat_layout_image_right_templet;
        public static final int jd_ics_sdk_chat_layout_jimi_evaluate=1208221796;
        public static final int jd_ics_sdk_chat_layout_mode_all_road_dialog_list_item;
        public static final int jd_ics_sdk_chat_layout_mode_all_road_list_item_templet;
        public static final int jd_ics_sdk_chat_layout_mode_all_road_list_templet;

        public static final int jd_ics_sdk_chat_layout_mode_card_comment_down_templet=1208221800;
        public static final int jd_ics_sdk_chat_layout_mode_card_common_message_left_templet=1208221801;
        public static final int jd_ics_sdk_chat_layout_mode_card_goods_list_item_dialog_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_goods_list_item_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_goods_list_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_many_order_list_item_dialog_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_many_order_list_item_templet=1208221806;
        public static final int jd_ics_sdk_chat_layout_mode_card_many_order_list_templet;

        public static final int jd_ics_sdk_chat_layout_mode_card_order_old_templet=1208221808;

        public static final int jd_ics_sdk_chat_layout_mode_card_order_send_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_order_templet;

        public static final int jd_ics_sdk_chat_layout_mode_card_pictrue_linearlayout_templet=1208221811;
        public static final int jd_ics_sdk_chat_layout_mode_card_pictrue_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_product_templet;


        public static final int jd_ics_sdk_chat_layout_mode_card_single_order_products_detail_list_item_dialog_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_single_order_products_detail_list_item_templet=1208221815;
        public static final int jd_ics_sdk_chat_layout_mode_card_single_order_products_detail_list_templet;
        public static final int jd_ics_sdk_chat_layout_mode_card_single_order_products_list_item_templet=1208221817;
        public static final int jd_ics_sdk_chat_layout_mode_card_single_order_products_list_templet=1208221818;
        public static final int jd_ics_sdk_chat_layout_mode_dialog_associate;

        public static final int jd_ics_sdk_chat_layout_mode_dialog_comment;
        public static final int jd_ics_sdk_chat_layout_mode_list_dialog;
        public static final int jd_ics_sdk_chat_layout_mode_pic_text_list_item_dialog_templet;
        public static final int jd_ics_sdk_chat_layout_mode_pic_text_list_item_templet;
        public static final int jd_ics_sdk_chat_layout_mode_road_dialog_list_item;
        public static final int jd_ics_sdk_chat_layout_mode_road_list_item_templet;
        public static final int jd_ics_sdk_chat_layout_mode_road_list_templet;
        public static final int jd_ics_sdk_chat_layout_mode_service_list_item_templet=1208221827;
        public static final int jd_ics_sdk_chat_layout_mode_service_list_templet=1208221828;

        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_action_btn;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_action_floor;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_comment_floor;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_content_floor;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_pics_floor;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_title_floor;
        public static final int jd_ics_sdk_chat_layout_order_multi_mode_templet_user_floor;

        public static final int jd_ics_sdk_chat_layout_qa_item=1208221837;
        public static final int jd_ics_sdk_chat_layout_repeat_ask;
        public static final int jd_ics_sdk_chat_layout_text_evaluate_left_templet=1208221839;
        public static final int jd_ics_sdk_chat_layout_text_left_templet;

        public static final int jd_ics_sdk_chat_layout_text_right_templet;
        public static final int jd_ics_sdk_chat_layout_video_left_templet;
        public static final int jd_ics_sdk_chat_layout_video_right_templet;
        public static final int jd_ics_sdk_chat_smile_gridview;
        public static final int jd_ics_sdk_chat_smiley=1208221845;
        public static final int jd_ics_sdk_chat_smiley_gridview;
        public static final int jd_ics_sdk_chat_smiley_item;
        public static final int jd_ics_sdk_chat_tool_layout=1208221848;
        public static final int jd_ics_sdk_chat_up_red_packet_view;
        public static final int jd_ics_sdk_chatlist_activity;
        public static final int jd_ics_sdk_common_ok_cancel_dialog;
        public static final int jd_ics_sdk_coupon_list_template_item;
        public static final int jd_ics_sdk_coupon_list_template_without_margin_item=1208221853;
        public static final int jd_ics_sdk_customprogressdialog;
        public static final int jd_ics_sdk_dialog_marketing_sign;
        public static final int jd_ics_sdk_edit_dialog;
        public static final int jd_ics_sdk_error_layout;
        public static final int jd_ics_sdk_form_text=1208221858;

        public static final int jd_ics_sdk_fragment_bottom_window;
        public static final int jd_ics_sdk_fragment_chat_bottom;
        public static final int jd_ics_sdk_fragment_down_prise;
        public static final int jd_ics_sdk_fragment_parameter_window;
        public static final int jd_ics_sdk_fragment_prise_protect;
        public static final int jd_ics_sdk_fragment_product_list_window;
        public static final int jd_ics_sdk_fragment_reminders_window;
        public static final int jd_ics_sdk_fragment_save_chat_image_window;
        public static final int jd_ics_sdk_frament_order_bottom;
        public static final int jd_ics_sdk_group_chat_image_left;
        public static final int jd_ics_sdk_group_chat_image_right;
        public static final int jd_ics_sdk_group_qrcode_activity;
        public static final int jd_ics_sdk_group_setting_activity;
        public static final int jd_ics_sdk_image_fail=1208221872;

        public static final int jd_ics_sdk_image_failure=1208221873;

        public static final int jd_ics_sdk_item_evaluate_emoji;
        public static final int jd_ics_sdk_item_evaluate_reason;
        public static final int jd_ics_sdk_item_image_grid;
        public static final int jd_ics_sdk_item_image_rv;
        public static final int jd_ics_sdk_item_list_dialog;
        public static final int jd_ics_sdk_item_order_bottom;
        public static final int jd_ics_sdk_item_parameter;
        public static final int jd_ics_sdk_item_pop_window_menu;
        public static final int jd_ics_sdk_item_quick_card_one;
        public static final int jd_ics_sdk_item_quick_card_two;
        public static final int jd_ics_sdk_itemt_joy_big_smile;
        public static final int jd_ics_sdk_layout_chat_image_preview;
        public static final int jd_ics_sdk_layout_chat_image_preview_new;
        public static final int jd_ics_sdk_layout_image_preview_content;
        public static final int jd_ics_sdk_layout_list_dialog;
        public static final int jd_ics_sdk_list_item;
        public static final int jd_ics_sdk_network_status_layout;
        public static final int jd_ics_sdk_offline;
        public static final int jd_ics_sdk_permission_dialog;
        public static final int jd_ics_sdk_pic =1208221893;
        public static final int jd_ics_sdk_pop_delete_hotspot;
        public static final int jd_ics_sdk_pop_window_menu=1208221895;
        public static final int jd_ics_sdk_product_list_template_item;
        public static final int jd_ics_sdk_product_list_template_view=1208221897;
        public static final int jd_ics_sdk_promotion_list_template_item=1208221898;
        public static final int jd_ics_sdk_promotion_list_template_without_margin_item;
        public static final int jd_ics_sdk_receipt_list_item;

        public static final int jd_ics_sdk_setting_activity;
        public static final int jd_ics_sdk_show_content_common_dialog;
        public static final int jd_ics_sdk_show_scollview_dialog;
        public static final int jd_ics_sdk_skill_list_item;
        public static final int jd_ics_sdk_skill_list_item_new;
        public static final int jd_ics_sdk_status_layout=1208221906;
        public static final int jd_ics_sdk_tab_bottom_none=1208221907;
        public static final int jd_ics_sdk_tab_bottom_title;
        public static final int jd_ics_sdk_toast_layout;
        public static final int jd_ics_sdk_user_head_portrait_item;
        public static final int jd_ics_sdk_widget_activity_card;
        public static final int jd_ics_sdk_widget_coupon_card;
        public static final int jd_ics_sdk_widget_marketing_layout;
        public static final int jd_ics_sdk_widget_marketing_menu_item;

        public static final int jd_theme_title = 1208221718;
        public static final int layout_recommend_photo_pop;
        public static final int list_item_chat_associate_input;
        public static final int list_item_delivery_first;
        public static final int list_item_menu;
        public static final int list_item_quick_item;
        public static final int list_item_service_ticket;
        public static final int listview_bottom_function_item_layout;
        public static final int loading_view_layout = 1208221922;
        public static final int pulltorefresh_load;
        public static final int titlebar_chat_common;
        public static final int titlebar_chat_right;
    }
}

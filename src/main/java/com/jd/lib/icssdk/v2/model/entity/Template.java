/*
 * Holds one data class per card template, each implementing the marker interface so the parsed
 * result of any template can be passed around as one type. The classes carry no logic: they are
 * public-field beans whose nested classes follow the nesting of the message data, and every nested
 * class is Serializable as well, so a whole card can be serialized at once. Fields absent from a
 * message stay null, 0 or false, so readers must check lists and nested objects before use.
 * Several templates share Btn and CbData, which describe what a button does once tapped.
 */
package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data of the card templates a chat message can carry. MessageShowUitl.processTemplateData parses
 * the message data with Gson into the class ChatConstans.msgShowTemplateMap names for the
 * template; most templates keep their content under "tplData".
 */
public class Template {

    /**
     * Common type of all template data classes. An interface, because the skill-group template is
     * itself a JSON array (a list).
     */
    public interface BaseMsgShowTemplateData extends Serializable {
    }

    /**
     * Callback data of a button: the keys to fill in and the map they are written into.
     */
    public static class CbData implements Serializable {
        /**
         * Left null when absent, independently of defaultData, so each of the two must be checked
         * on its own.
         */
        public List<String> keys;
        /** raw: callers read it as Map<String, String> or Map<String, Object> */
        public Map defaultData;
    }

    /**
     * A button of a card.
     */
    public static class Btn implements Serializable {
        public String btnText;
        public String btnType;
        /**
         * Primitive flags, so a button whose data omits isShowBtn, needSendChatMsg or
         * sendFromOverlay reads false for each of them.
         */
        public boolean isShowBtn;
        public String url;
        public boolean needSendChatMsg;
        public boolean sendFromOverlay;
        public String actionCode;
        /**
         * The shared type, so a button's callback has the same shape as the cbData carried by the
         * cut, service ticket and order templates.
         */
        public CbData cbData;
    }

    /**
     * 物流轨迹（全部）
     */
    public static class AllRoadCardTemplateData implements BaseMsgShowTemplateData {
        public TplDataBean tplData;

        public static class TplDataBean implements Serializable {
            public String message;
            public String desc;
            public List<FlowsBean> flows;

            public static class FlowsBean implements Serializable {
                public String status;
                public String nodeDesc;
                public String nodeTime;
                /** action of the step, sent back when the step is picked */
                public String stepAction;
                /**
                 * Only this full-trace step has bizData and status; the plain road card step below
                 * has remark instead.
                 */
                public BizData bizData;

                public static class BizData implements Serializable {
                    /**
                     * All Strings, so amounts, differences and dates are shown as given, with
                     * nothing computed from them here.
                     */
                    public String rAmount;
                    public String rReason;
                    public String rDifference;
                    public String rAddress;
                    public String rDate;
                }
            }
        }
    }

    /**
     * 是否类卡片（按钮）
     */
    public static class JIMIBooleanTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String message;
            /**
             * Reuses Btn, so each choice carries its own text, type, url and callback.
             */
            public List<Btn> btns;
        }
    }

    /**
     * 机器人评价卡片
     */
    public static class JIMIEvaluateTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String message;
            public String solveDesc;
            public List<String> solveOption;
            public List<EvaItem> items;
            public List<Btn> btns;
        }

        /**
         * Pairs a name and value with a list of reason strings; evalReason is null when the data
         * gives none.
         */
        public static class EvaItem implements Serializable {
            public String evalName;
            public String evalValue;
            public List<String> evalReason;
        }
    }

    /**
     * 参数窗口
     */
    public static class JIMIParameterTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String title;
            public String message;
            public List<Param> data;
        }

        /**
         * One name and value row of the parameter window; both are Strings and shown as given.
         */
        public static class Param implements Serializable {
            public String name;
            public String value;
        }
    }

    /**
     * 动态布局卡片
     */
    public static class JIMIPuppetTemplateData implements BaseMsgShowTemplateData {
        /** the card's data object as JSON text (GsonFactory reads an object into a String field as its JSON) */
        public String data;
    }

    /**
     * 快捷卡片
     */
    public static class JIMIQuickCardTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public List<Cards> cards;
        }

        public static class Cards implements Serializable {
            public String title;
            public String desc;
            public String url;
            public String content;
            public String style;
            public CBData cbData;
        }

        /**
         * Adds nothing to CbData, so any code that accepts CbData also accepts the quick card's
         * callback data.
         */
        public static class CBData extends CbData {
        }
    }

    /**
     * 提醒卡片
     */
    public static class JIMIRemindersTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String message;
            public String btnText;
        }
    }

    /**
     * 技能组列表，数据本身是一个数组
     */
    public static class JIMISkillGroupTemplateData extends ArrayList<JIMISkillGroupTemplateData.SkillData> implements BaseMsgShowTemplateData {

        /**
         * Each array element becomes one SkillData; because the template class is itself the list,
         * the parsed object is read by index, with no wrapper field.
         */
        public static class SkillData implements Serializable {
            public String id;
            public String name;
            public String icon;
            public Ext ext;

            public static class Ext implements Serializable {
                public String secondOperation;
            }
        }
    }

    /**
     * 转人工卡片
     */
    public static class JIMITransferTemplateData implements BaseMsgShowTemplateData {
        /**
         * An int, so a message without code reads as 0, the same as an explicit zero.
         */
        public int code;
        public String telUrl;
        public TransInfo transInfo;

        public static class TransInfo implements Serializable {
            public String venderId;
            /**
             * Also an int; an absent value reads as 0.
             */
            public int distinguishPersonJimi;
        }
    }

    /**
     * 自动转人工卡片
     */
    public static class JimiAutoTransferTemplateData implements BaseMsgShowTemplateData {
        public TransferInfo transferInfo;

        /**
         * Not static: callers create it with data.new TransferInfo().
         */
        public class TransferInfo implements Serializable {
            /**
             * TransferInfo keeps a hidden reference to its enclosing JimiAutoTransferTemplateData,
             * so serializing it also writes the outer object, which is why the outer class being
             * Serializable matters.
             */
            public String venderId;
            public String appId;
            public String groupId;
            public String needSecondOperation;
            public String userType;
            public boolean auto2Im;
            public List<GroupItem> groupList;
        }

        /**
         * Static, unlike TransferInfo, so a GroupItem can be built on its own without an outer
         * object.
         */
        public static class GroupItem implements Serializable {
            public String groupId;
            public String question;
            public String needSecondOperation;
            /**
             * Defaults to false, so every group starts unclicked unless it is marked later.
             */
            public boolean clicked;
        }
    }

    /**
     * 优惠券卡片
     */
    public static class JimiCouponTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public List<Data> data;
        }

        public static class Data implements Serializable {
            public String encryptedKey;
            public String roleId;
            /**
             * discount and quota are Strings, so they are shown as given and never compared as
             * numbers here.
             */
            public String discount;
            public String quota;
            public String couponType;
            public String desc1;
            public String desc2;
            public String deadline;
            /** "1" received */
            public String receiveStatus;
        }
    }

    /**
     * 砍价卡片
     */
    public static class JimiCutTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String title;
            public String desc;
            public String price;
            public String hopePrice;
            public String phoneNo;
            public CbData cbData;
        }
    }

    /**
     * 优先配送卡片
     */
    public static class JimiDeliveryFirstTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String orderId;
            /**
             * A long, unlike the String fields, so an absent date reads as 0 and must not be shown
             * as a real time.
             */
            public long dateSubmit;
            public List<Data> data;
        }

        public static class Data implements Serializable {
            public String wareId;
            public String wareName;
            public String price;
            public String imagePath;
            public String stockState;
        }
    }

    /**
     * 菜单卡片
     */
    public static class JimiMenuTemplateData implements BaseMsgShowTemplateData {
    }

    /**
     * 促销卡片
     */
    public static class JimiPromotionTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String title;
            public String message;
            public String desc;
            public List<Data> data;
        }

        public static class Data implements Serializable {
            public String type;
            public String typeName;
            public String desc;
            public String adUrl;
            public String giftRestrict;
            public List<Gift> gifts;
        }

        public static class Gift implements Serializable {
            /** "1" 附件赠品 */
            public String giftType;
            /** "1" shown by default */
            public String display;
            public String wareName;
            public String num;
            public String wareUrl;
        }
    }

    /**
     * 发票卡片
     */
    public static class JimiReceiptTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String title;
            public String message;
            public boolean eInvoice;
            /**
             * Used together with eInvoice; may be null or empty when no file is attached.
             */
            public List<String> eFileUrls;
            public List<Form> form;
        }

        public static class Form implements Serializable {
            public String name;
            public String value;
        }
    }

    /**
     * 服务单列表卡片
     */
    public static class JimiServiceTicketTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public List<Data> data;
            /**
             * One callback for the whole ticket list, not one per ticket.
             */
            public CbData cbData;
        }

        public static class Data implements Serializable {
            public String afsId;
            public String orderId;
            public long dateSubmit;
            public String wareName;
            public String imagePath;
        }
    }

    /**
     * 单个服务单卡片
     */
    public static class JimiSingleServiceTicketTemplateData implements BaseMsgShowTemplateData {
        /**
         * The same fields as a ticket list entry, but at the top level of the data with no tplData
         * wrapper.
         */
        public String afsId;
        public String orderId;
        public long dateSubmit;
        public String wareName;
        public String imagePath;
    }

    /**
     * 天气卡片
     */
    public static class JimiWeatherTemplateData implements BaseMsgShowTemplateData {
    }

    /**
     * 单个订单卡片（机器人）
     */
    public static class OrderCardJImiTemplateData implements BaseMsgShowTemplateData {
        /**
         * Flat like the single ticket: these fields are read directly from the message data, not
         * under tplData.
         */
        public String orderId;
        public long dateSubmit;
        public String wareId;
        public String wareName;
        public String wareUrl;
        public String imagePath;
        public String price;
        public String amount;
        public String orderStateType;
        public String orderStateName;
    }

    /**
     * 订单卡片（用户发送的订单）
     */
    public static class OrderCardTemplateData implements BaseMsgShowTemplateData {
        public String orderId;
        /**
         * Each product carries only its pid; names and pictures are not part of this card's data.
         */
        public List<Product> products;

        public static class Product implements Serializable {
            public String pid;
        }
    }

    /**
     * 确认订单卡片
     */
    public static class OrderConfirmTemplateData implements BaseMsgShowTemplateData {
        /**
         * Every field is a String, so a missing one reads as null rather than empty text.
         */
        public String orderId;
        public String title;
        public String address;
        public String ordercontent;
        public String productName;
        public String receiver;
        public String contact;
        public String productPic;
    }

    /**
     * 订单入口卡片
     */
    public static class OrderEnterTemplateData implements BaseMsgShowTemplateData {
    }

    /**
     * 订单卡片（机器人）
     */
    public static class OrderJimiTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            /**
             * This card carries nothing but its callback data.
             */
            public CbData cbData;
        }
    }

    /**
     * 订单列表卡片（机器人）
     */
    public static class OrderListJimiTemplateData implements BaseMsgShowTemplateData {
        public TplData tplData;

        public static class TplData implements Serializable {
            public String message;
            public CbData cbData;
        }
    }

    /**
     * 订单多楼层卡片
     */
    public static class OrderMultiModeTemplateData implements BaseMsgShowTemplateData {
        public String uuid;
        public String venderId;
        public String cardType;
        /**
         * Elements are declared as BaseOrderMultiFloor, so a plain reflective parse fills only
         * floorTemplate; the content and items of the subclasses are set only if the parser picks
         * the subclass from floorTemplate.
         */
        public List<BaseOrderMultiFloor> floorList;

        public static class BaseOrderMultiFloor implements Serializable {
            /** 0 title, 1 content, 2 user items, 3 comment, 4 actions, 5 pictures */
            public int floorTemplate;
        }

        /**
         * Title floor: adds a single text content to the floor type.
         */
        public static class OrderMultiTitleFloorData extends BaseOrderMultiFloor {
            public String content;
        }

        public static class OrderMultiUserFloorData extends BaseOrderMultiFloor {
            public List<UserItem> items;

            /**
             * One key and value row of the user items floor.
             */
            public static class UserItem implements Serializable {
                public String key;
                public String value;
            }
        }
    }

    /**
     * 包裹列表卡片
     */
    public static class PackListJimiTemplateData implements BaseMsgShowTemplateData {
        public TplDataBean tplData;

        public static class TplDataBean implements Serializable {
            public String message;
            public List<DataBean> data;

            public static class DataBean implements Serializable {
                public String orderId;
                public long dateSubmit;
                public String wareName;
                public String wareUrl;
                public String imagePath;
                public String packingList;
                /**
                 * Elements are untyped, so each comes out as whatever the parser builds for a
                 * generic value, and readers must cast or convert it.
                 */
                public List<Object> products;
            }
        }
    }

    /**
     * 图文卡片
     */
    public static class PictureTextTemplateData implements BaseMsgShowTemplateData {
        public TplDataBean tplData;

        public static class TplDataBean implements Serializable {
            public String title;
            public String message;
            public String desc;
            public List<DataBean> data;

            public static class DataBean implements Serializable {
                /** "1" text, "2" picture */
                public String type;
                public String content;
                /** picture size */
                public String width;
                /**
                 * Like width a String, so both must be parsed before they can size a picture.
                 */
                public String height;
                /** action sent back when the item is picked */
                public String action;
            }
        }
    }

    /**
     * 单个商品卡片（机器人）
     */
    public static class ProductJimiTemplateData implements BaseMsgShowTemplateData {
    }

    /**
     * 商品列表卡片
     */
    public static class ProductListTemplateData implements BaseMsgShowTemplateData {
        public TplDataBean tplData;

        public static class TplDataBean implements Serializable {
            public String message;
            public List<DataBean> data;

            public static class DataBean implements Serializable {
                public String wareName;
                public String wareUrl;
                public String imagePath;
                public String price;
                public String applauseRate;
                /**
                 * A primitive, so a product without the field reads as false.
                 */
                public boolean selfBusiness;
            }
        }
    }

    /**
     * 商品卡片（商品链接）
     */
    public static class ProductTemplateData implements BaseMsgShowTemplateData {
        public String pid;
        public String name;
        /**
         * The only price field of the product card, held as a String and shown as given.
         */
        public String price2;
        public String imgurl;
        public String url;
    }

    /**
     * 物流轨迹
     */
    public static class RoadCardTemplateData implements BaseMsgShowTemplateData {
        public TplDataBean tplData;

        public static class TplDataBean implements Serializable {
            public String message;
            public String desc;
            public List<FlowsBean> flows;

            public static class FlowsBean implements Serializable {
                public String nodeDesc;
                public String nodeTime;
                /**
                 * Only this plain road card step has remark; the full trace step has status and
                 * bizData instead.
                 */
                public String remark;
                /** action of the step, sent back when the step is picked */
                public String stepAction;
            }
        }
    }

    /**
     * 校验码
     */
    public static class VerifyCodeTemplateData implements BaseMsgShowTemplateData {
        /**
         * The only field of this template, read from the top level of the data.
         */
        public String captchaJssUrl;
    }
}

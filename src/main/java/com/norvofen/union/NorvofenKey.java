/*
 * String keys for the maps passed to Norvofen.setCommon and Norvofen.pay, grouped into role data,
 * extension fields, payment fields and a nested set of scene-type values. Each value equals its
 * constant's name exactly, and matching is case-sensitive.
 */
package com.norvofen.union;

//------------------------------------------------------------------------
//
// NORVOFEN SDK 常见 Key
//
//------------------------------------------------------------------------

public class NorvofenKey
{
    // 角色信息常量
    public static final String   RoleId                  = "RoleId";
    public static final String   RoleName                = "RoleName";
    public static final String   RoleLevel               = "RoleLevel";
    public static final String   RoleVipLevel            = "RoleVipLevel";
    public static final String   RoleBalance             = "RoleBalance";
    public static final String   RolePartyId             = "RolePartyId";
    public static final String   RolePartyName           = "RolePartyName";
    public static final String   RoleFighting            = "RoleFighting";
    public static final String   roleCTime               = "roleCTime";

    /**
     * These lower-camel keys are separate strings from the Role-prefixed ones, so partyId and
     * RolePartyId name different entries.
     */
    public static final String   friendlist              = "friendlist";
    public static final String   profession              = "profession";
    public static final String   professionId            = "professionId";
    public static final String   gender                  = "gender";
    public static final String   partyId                 = "partyId";
    public static final String   partyName               = "partyName";
    public static final String   sceneType               = "sceneType";

    // 拓展信息常量
    public static final String   AppExt1                 = "AppExt1";          // 附加给通道的字段
    public static final String   AppExt2                 = "AppExt2";
    public static final String   AppName                 = "AppName";          // 平台的名字
    public static final String   LtReserve               = "LtReserve";        // 答题卡的ltReserve，其余渠道可以忽略此字段

    /**
     * Identifiers of the aggregating SDK's app and of the underlying SDK's app, as the inline
     * notes describe.
     */
    public static final String   LtInstantId    	     = "LtInstantId";      // 聚合sdk的app id
    public static final String   LtInstantAlias    	     = "LtInstantAlias";   // 聚合sdk的app名字
    public static final String   LtAppId    		     = "LtAppId";          // 原子sdk的app id
    public static final String   LtJoyId    		     = "LtJoyId";          // 原子sdk的joy id

    // 支付信息常量，支付参数
    public static final String   MoneyAmount             = "MoneyAmount";
    /**
     * Payment map values are strings, since pay takes a Map<String,String>, so amounts and ids are
     * passed as text.
     */
    public static final String   ProductId              = "ProductId";
    public static final String   ProductName            = "ProductName";
    public static final String   ProductIcon            = "ProductIcon";
    public static final String   ProductDescript         = "ProductDescript";

    // 360 扩展信息
    public static class SCENETYPE_360{
        /**
         * Candidate values for the sceneType entry; unlike the keys above, these fields are static
         * but not final.
         */
        public static String enterServer     = "enterServer";        // 进入游戏
        public static String levelUp		 = "levelUp";            // 升级
        public static String createRole		 = "createRole";         // 创建游戏角色
        public static String exitServer      = "exitServer";         // 退出游戏
        public static String selectServer    = "selectServer";       // 选择服务器
    }
}

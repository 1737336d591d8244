/*
 * Holds the list of robot opponents: status and msg, then result as a list with one entry per
 * opponent. Each entry has a name, a description, an image path, a status flag, and win and loss
 * counts as text. In the sample, only the first two entries carry victory and fail; for the rest,
 * both stay null.
 */
package com.braviria.ypdq.bean

class RobotBean {
    /**
     * status : 200
     * msg : null
     * result : [{"cname":"无障碍玩棋","cmeta_description":"VIP会员可用","status":"0","picpath":"/uploadfile/images/common/20171219/f52cc467f0.png","victory":"747","fail":"1313"},{"cname":"一级机器人","cmeta_description":"不用让子就可快速达到入段水平","status":"1","picpath":"/uploadfile/images/upload/20180105/e6bf2d148e.png","victory":"747","fail":"1313"},{"cname":"二级机器人","cmeta_description":"让平手可达到5||4段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"三级机器人","cmeta_description":"让平手可达到六||七段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"四级机器人","cmeta_description":"让平手可达到业余9||10段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"五级机器人","cmeta_description":"让平手可达到入段或业余6段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"六级机器人","cmeta_description":"让平手可达到入段或业余7段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"七级机器人","cmeta_description":"让平手可达到业余11段或1段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"八级机器人","cmeta_description":"让平手可达到2||3||4段选手稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"九级机器人","cmeta_description":"让平手可达初段稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"十级机器人","cmeta_description":"让5子可达到天星选手稳定胜率","status":"1","picpath":"/uploadfile/images/upload/20180105/"},{"cname":"大满贯机器人","cmeta_description":"横扫各级对决","status":"1","picpath":"/uploadfile/images/upload/20180105/"}]
     */

    var status = 0
    var msg: String? = null
    /**
     * Null, not empty, when the key is missing; entries keep the response order.
     */
    var result: List<ResultBean>? = null
    class ResultBean {
        /**
         * cname : 无障碍玩棋
         * cmeta_description : VIP会员可用
         * status : 0
         * picpath : /uploadfile/images/common/20171219/f52cc467f0.png
         * victory : 747
         * fail : 1313
         */
        var cname: String? = null
        var cmeta_description: String? = null
        /**
         * Relative in the sample, starting with /uploadfile/, with no host.
         */
        var picpath: String? = null
        /**
         * Sent as "0" or "1"; in the sample, the VIP entry has 0.
         */
        var status = 0
        /**
         * Win and loss counts as text, 747 and 1313 in the sample; a ratio needs parsing first and
         * gives 747 of 2060, about 36% wins.
         */
        var victory: String? = null
        var fail: String? = null
    }
}

/*
 * Callback receiving the title, describe, pwd, sgf and filePath strings on an export click.
 */
package com.braviria.ypdq.listen;

public interface IExportClickListen {
    void onClickListen(String title, String describe, String pwd, String sgf, String filePath);
}

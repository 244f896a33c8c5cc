/*
 * Shared base for table entities such as TbTracker: an id plus three reserve columns tagged with
 * @Column.
 */
package jd.cdyjy.jimcore.core.dblib.entity;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;

public abstract class TbBase {

    public int id;

    @Column(column = "reserve1")
    public String reserve1;

    @Column(column = "reserve2")
    public String reserve2;

    @Column(column = "reserve3")
    public int reserve3;
}

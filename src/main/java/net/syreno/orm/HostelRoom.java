/*
 * Serializable bean for one dormitory room: identifiers for the room, building and floor, bed
 * counts, class and sex bindings, school and record timestamps, a status, a note and a sort order.
 * It holds no logic; each getter returns its field and each setter replaces it. The class has only
 * the implicit no-argument constructor, so instances are filled field by field through the
 * setters.
 */
package net.syreno.orm;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes rooms serialized earlier unreadable.
 */
public class HostelRoom implements Serializable
{
	private String hostel_room_code;
	private String hostel_room_name;
	private String hostel_id;
	//楼层ID
	private String hostel_floor_id;
	//此用户  班级性别相同 有几个床位  
	private Integer ded_Yu_Count;
	//班级
	private String binding_class;
	//性别
	private String binding_sex;
	//床位数量
	private Integer bed_all_count;
	//待入住
	private Integer bed_fee_count;
	//可供使用
	private Integer bed_count;
	//ID
	private String id;
	//学校编码
	private String schoolcode;
	//学校创建时间
	private Date schoolInsertTime;
	//'学校更新时间',
	private Date schoolUpdateTime;
	//类型
	private String type;
	//'缴费状态',
	private String status;
	//宿舍简介',
	private String note;
	//排序',
	private Integer orders;
	//创建时间',
	private Date insert_time;
	//更新时间'
	private Date update_time;

	public String getHostel_room_code()
	{
		return hostel_room_code;
	}

	public void setHostel_room_code(String hostel_room_code)
	{
		this.hostel_room_code = hostel_room_code;
	}

	public String getHostel_room_name()
	{
		return hostel_room_name;
	}

	public void setHostel_room_name(String hostel_room_name)
	{
		this.hostel_room_name = hostel_room_name;
	}

	public String getHostel_id()
	{
		return hostel_id;
	}

	public void setHostel_id(String hostel_id)
	{
		this.hostel_id = hostel_id;
	}

	public String getHostel_floor_id()
	{
		return hostel_floor_id;
	}

	public void setHostel_floor_id(String hostel_floor_id)
	{
		this.hostel_floor_id = hostel_floor_id;
	}

	public Integer getDed_Yu_Count()
	{
		return ded_Yu_Count;
	}

	public void setDed_Yu_Count(Integer ded_Yu_Count)
	{
		this.ded_Yu_Count = ded_Yu_Count;
	}

	public String getBinding_class()
	{
		return binding_class;
	}

	public void setBinding_class(String binding_class)
	{
		this.binding_class = binding_class;
	}

	public String getBinding_sex()
	{
		return binding_sex;
	}

	public void setBinding_sex(String binding_sex)
	{
		this.binding_sex = binding_sex;
	}

	public Integer getBed_all_count()
	{
		return bed_all_count;
	}

	public void setBed_all_count(Integer bed_all_count)
	{
		this.bed_all_count = bed_all_count;
	}

	public Integer getBed_fee_count()
	{
		return bed_fee_count;
	}

	public void setBed_fee_count(Integer bed_fee_count)
	{
		this.bed_fee_count = bed_fee_count;
	}

	public Integer getBed_count()
	{
		return bed_count;
	}

	public void setBed_count(Integer bed_count)
	{
		this.bed_count = bed_count;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this room; the same
	 * holds for the other three Date getters.
	 */
	public Date getSchoolUpdateTime()
	{
		return schoolUpdateTime;
	}

	/**
	 * Keeps the caller's Date instance rather than a copy.
	 */
	public void setSchoolUpdateTime(Date schoolUpdateTime)
	{
		this.schoolUpdateTime = schoolUpdateTime;
	}

	public Date getSchoolInsertTime()
	{
		return schoolInsertTime;
	}

	public void setSchoolInsertTime(Date schoolInsertTime)
	{
		this.schoolInsertTime = schoolInsertTime;
	}

	public Date getUpdate_time()
	{
		return update_time;
	}

	public void setUpdate_time(Date update_time)
	{
		this.update_time = update_time;
	}

	public Date getInsert_time()
	{
		return insert_time;
	}

	public void setInsert_time(Date insert_time)
	{
		this.insert_time = insert_time;
	}

	public String getSchoolcode()
	{
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode)
	{
		this.schoolcode = schoolcode;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * orders may be null, since nothing here sets a default, so any sorting by it has to allow for
	 * null.
	 */
	public Integer getOrders()
	{
		return orders;
	}

	public void setOrders(Integer orders)
	{
		this.orders = orders;
	}

	
	
	
}

package com.evreren.common.util;

import java.util.Date;
import java.util.List;

import com.evreren.common.vo.GridUpdates;

/**
 * The bean of the grid tests: text, number, date and image columns, a nested owner, an indexed
 * list and nested grid updates.
 */
public class Item {

	private String code, name, pic;
	private Double amount;
	private Date day;
	private Integer qty;
	private Boolean active;
	private Item owner;
	private List<Item> lines;
	private GridUpdates children;

	public Item() {
	}

	public Item(String code, String name, Double amount, Date day, String pic) {
		this.code = code; this.name = name; this.amount = amount; this.day = day; this.pic = pic;
	}

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }
	public Date getDay() { return day; }
	public void setDay(Date day) { this.day = day; }
	public Integer getQty() { return qty; }
	public void setQty(Integer qty) { this.qty = qty; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Item getOwner() { return owner; }
	public void setOwner(Item owner) { this.owner = owner; }
	public List<Item> getLines() { return lines; }
	public void setLines(List<Item> lines) { this.lines = lines; }
	public GridUpdates getChildren() { return children; }
	public void setChildren(GridUpdates children) { this.children = children; }
}

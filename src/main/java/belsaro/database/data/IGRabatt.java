/*
 * Holds one discount entry: a code, a sale code and a BigDecimal discount, each readable and each
 * but the id changeable by a setter.
 */
package belsaro.database.data;

import java.math.BigDecimal;

/**
 * A row of the "ig_rabatte" table. The zeilenrabatt is a fraction, so 12.5 % is 0.125.
 */
public class IGRabatt {
	private Long id;
	private String code;
	private String verkaufscode;
	private BigDecimal zeilenrabatt;

	/**
	 * Unlike IGPreis, the id comes in through the constructor and has no setter, so it is fixed
	 * for the object's life.
	 */
	public IGRabatt(Long id, String code, String verkaufscode, BigDecimal zeilenrabatt) {
		this.id = id;
		this.code = code;
		this.verkaufscode = verkaufscode;
		this.zeilenrabatt = zeilenrabatt;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVerkaufscode() {
		return verkaufscode;
	}

	public void setVerkaufscode(String verkaufscode) {
		this.verkaufscode = verkaufscode;
	}

	public BigDecimal getZeilenrabatt() {
		return zeilenrabatt;
	}

	public void setZeilenrabatt(BigDecimal zeilenrabatt) {
		this.zeilenrabatt = zeilenrabatt;
	}
}

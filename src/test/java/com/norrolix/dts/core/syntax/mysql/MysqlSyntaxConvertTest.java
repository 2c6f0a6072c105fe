package com.norrolix.dts.core.syntax.mysql;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import org.junit.jupiter.api.Test;

/**
 * Converts MySQL definitions into DM the way the MySQL dialect adapter does for a migration:
 * transformObject with the default transform and convert rules, the item naming the source and
 * destination schema, and the default of upper-case destination names.
 */
class MysqlSyntaxConvertTest {

	private static String convert(String definition) {
		Transformer transformer = new Transformer();
		BaseItem item = new BaseItem();
		item.setSourceSchema("shop");
		item.setDestSchema("SHOP");
		return transformer.getSyntaxConvert().transformObject(definition, null, item);
	}

	/**
	 * White space runs as one blank, so that line breaks the rules add do not matter.
	 */
	private static String squeeze(String sql) {
		return sql.trim().replaceAll("\\s+", " ");
	}

	@Test
	void convertsAViewWithFunctionsAndBackQuotedNames() {
		String view = "CREATE ALGORITHM=UNDEFINED DEFINER=`root`@`localhost` SQL SECURITY DEFINER VIEW `shop`.`v_order_summary` AS "
				+ "select `o`.`id` AS `order_id`,concat(`c`.`first_name`,' ',`c`.`last_name`) AS `customer`,"
				+ "if((`o`.`status` = 1),'paid','open') AS `state`,ifnull(`o`.`discount`,0) AS `discount`,"
				+ "convert(`o`.`total`, char) AS `total_text`,"
				+ "group_concat(distinct `i`.`sku` order by `i`.`sku` ASC separator ';') AS `skus`,"
				+ "date_add(`o`.`created_at`,interval 7 day) AS `due_at` "
				+ "from ((`shop`.`orders` `o` join `shop`.`customers` `c` on((`c`.`id` = `o`.`customer_id`))) "
				+ "left join `shop`.`order_items` `i` on((`i`.`order_id` = `o`.`id`))) "
				+ "group by `o`.`id`,`c`.`first_name`,`c`.`last_name`";

		String result = convert(view);

		// ALGORITHM, DEFINER and SQL SECURITY have no DM form and are kept as comments.
		String head = result.substring(0, result.indexOf(" VIEW "));
		assertTrue(head.startsWith("CREATE "), result);
		assertTrue(head.contains("/****DMDTS CONVERT*** ALGORITHM=UNDEFINED*/"), result);
		assertTrue(head.contains("/****DMDTS CONVERT*** DEFINER=`root`@`localhost`*/"), result);
		assertTrue(head.contains("/****DMDTS CONVERT*** SQL SECURITY DEFINER*/"), result);
		// Back-quoted names become upper-case quoted names in the destination schema; IF becomes
		// CASE, CONVERT takes the type first, GROUP_CONCAT becomes LISTAGG, DATE_ADD becomes
		// TIMESTAMPADD and GROUP BY of several columns is written with brackets.
		assertEquals(" VIEW \"SHOP\".\"V_ORDER_SUMMARY\" AS select \"O\".\"ID\" AS \"ORDER_ID\","
				+ "concat(\"C\".\"FIRST_NAME\",' ',\"C\".\"LAST_NAME\") AS \"CUSTOMER\","
				+ "CASE WHEN (\"O\".\"STATUS\" = 1) THEN 'paid' ELSE 'open' END  AS \"STATE\","
				+ "ifnull(\"O\".\"DISCOUNT\",0) AS \"DISCOUNT\","
				+ "convert( char,\"O\".\"TOTAL\") AS \"TOTAL_TEXT\","
				+ "LISTAGG( DISTINCT  \"I\".\"SKU\", ';') WITHIN GROUP( order by \"I\".\"SKU\" ASC) AS \"SKUS\","
				+ "TIMESTAMPADD( day,  7,\"O\".\"CREATED_AT\") AS \"DUE_AT\" "
				+ "from ((\"SHOP\".\"ORDERS\" \"O\" join \"SHOP\".\"CUSTOMERS\" \"C\" on((\"C\".\"ID\" = \"O\".\"CUSTOMER_ID\"))) "
				+ "left join \"SHOP\".\"ORDER_ITEMS\" \"I\" on((\"I\".\"ORDER_ID\" = \"O\".\"ID\"))) "
				+ "group by( \"O\".\"ID\",\"C\".\"FIRST_NAME\",\"C\".\"LAST_NAME\")",
				result.substring(result.indexOf(" VIEW ")));
	}

	@Test
	void convertsAProcedureWithDeclarationsLoopsAndACursor() {
		String procedure = "CREATE DEFINER=`root`@`localhost` PROCEDURE `p_sum`(IN p_max INT, OUT p_total INT)\n"
				+ "    COMMENT 'sums ids'\n"
				+ "BEGIN\n"
				+ "  DECLARE v_i INT DEFAULT 0;\n"
				+ "  DECLARE done INT DEFAULT 0;\n"
				+ "  DECLARE v_id INT;\n"
				+ "  DECLARE cur CURSOR FOR SELECT id FROM t_item;\n"
				+ "  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = 1;\n"
				+ "  SET p_total = 0;\n"
				+ "  OPEN cur;\n"
				+ "  read_loop: WHILE v_i < p_max DO\n"
				+ "    FETCH cur INTO v_id;\n"
				+ "    IF done = 1 THEN\n"
				+ "      LEAVE read_loop;\n"
				+ "    ELSEIF v_id IS NULL THEN\n"
				+ "      SET v_id = 0;\n"
				+ "    ELSE\n"
				+ "      SET p_total = p_total + v_id;\n"
				+ "    END IF;\n"
				+ "    SET v_i = v_i + 1;\n"
				+ "  END WHILE read_loop;\n"
				+ "  CLOSE cur;\n"
				+ "END";

		// The head up to the name is left to the destination (it is commented out here), the
		// parameters take DM's form (name, mode, type), the routine options are commented out, the declarations move into a DECLARE section before BEGIN, the
		// label becomes <<read_loop>>, WHILE ... DO ... END WHILE becomes WHILE ... LOOP ... END
		// LOOP, LEAVE becomes EXIT and the NOT FOUND handler becomes an exception handler before
		// END.
		assertEquals("/****DMDTS CONVERT***CREATE DEFINER=`root`@`localhost` PROCEDURE `p_sum`*/ ( p_max IN INT , p_total OUT INT ) "
				+ "/****DMDTS CONVERT*** COMMENT 'sums ids'*/ AS "
				+ "DECLARE v_i INT DEFAULT 0; done INT DEFAULT 0; v_id INT; cur CURSOR FOR SELECT id FROM t_item; "
				+ "BEGIN SET p_total = 0; OPEN cur; <<read_loop>> WHILE v_i < p_max LOOP "
				+ "FETCH cur INTO v_id; "
				+ "IF done = 1 THEN EXIT read_loop; ELSEIF v_id IS NULL THEN SET v_id = 0; ELSE SET p_total = p_total + v_id; END IF; "
				+ "SET v_i = v_i + 1; END LOOP read_loop; CLOSE cur; "
				+ "EXCEPTION WHEN NO_DATA_FOUND THEN SET done = 1; END",
				squeeze(convert(procedure)));
	}

	@Test
	void convertsATriggerBody() {
		// The definition the dialect adapter builds from the trigger's metadata and body.
		String trigger = "CREATE OR REPLACE TRIGGER `shop`.`trg_items_bi`\n"
				+ "BEFORE INSERT ON `shop`.`order_items` FOR EACH ROW\n"
				+ "BEGIN\n"
				+ "  IF NEW.qty < 0 THEN\n"
				+ "    SET NEW.qty = 0;\n"
				+ "  END IF;\n"
				+ "  SET NEW.amount = NEW.qty * NEW.price, NEW.updated_at = NOW();\n"
				+ "  INSERT INTO audit_log SET item_id = NEW.id, changed_at = NOW();\n"
				+ "END";

		// The head up to the name is commented out for the destination's own head, the timing,
		// event and table stay (the table named as in DM); a SET of two columns is split in two
		// and INSERT ... SET becomes a column list with VALUES.
		assertEquals("/****DMDTS CONVERT***CREATE OR REPLACE TRIGGER `shop`.`trg_items_bi`*/ "
				+ "BEFORE INSERT ON \"SHOP\".\"ORDER_ITEMS\" FOR EACH ROW "
				+ "BEGIN IF NEW.qty < 0 THEN SET NEW.qty = 0; END IF; "
				+ "SET NEW.amount = NEW.qty * NEW.price; SET NEW.updated_at = NOW(); "
				+ "INSERT INTO audit_log ( item_id, changed_at) VALUES( NEW.id, NOW()); END",
				squeeze(convert(trigger)));
	}

	@Test
	void convertsOnUpdateIntoATriggerThatVerifies() {
		String result = convert("CREATE TABLE loan_audit (id INT PRIMARY KEY, `changed` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);");

		// The trigger names the column as the table is named, so the converted SQL passes the check.
		assertTrue(squeeze(result).contains(":NEW.\"CHANGED\""), result);
		assertDoesNotThrow(() -> SyntaxUtil.dmSyntaxParser(result));
	}

	@Test
	void convertsOnUpdateIntoATriggerThatLeavesInsertedValues() {
		String result = convert("CREATE TABLE loan_audit (id INT PRIMARY KEY, `changed` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);");

		// MySQL sets the column on UPDATE only: a value given on INSERT stays.
		assertTrue(squeeze(result).contains(" BEFORE UPDATE ON loan_audit FOR EACH ROW"), result);
	}

	@Test
	void convertsGroupConcatWithoutSeparatorToTheCommaDefault() {
		String view = "CREATE ALGORITHM=UNDEFINED DEFINER=`root`@`localhost` SQL SECURITY DEFINER VIEW `shop`.`v_names` AS "
				+ "select `c`.`city` AS `city`,group_concat(`c`.`name`) AS `names`,"
				+ "date_sub(max(`c`.`created`),interval '1:30' hour_minute) AS `cut` "
				+ "from `shop`.`customers` `c` group by `c`.`city`";

		String result = convert(view);

		// GROUP_CONCAT joins with a comma when no SEPARATOR is given; DATE_SUB takes every part
		// of a compound interval away.
		assertTrue(result.endsWith(" VIEW \"SHOP\".\"V_NAMES\" AS select \"C\".\"CITY\" AS \"CITY\","
				+ "LISTAGG(\"C\".\"NAME\",',') AS \"NAMES\","
				+ "TIMESTAMPADD(HOUR, -1,TIMESTAMPADD(MINUTE, -30,max(\"C\".\"CREATED\"))) AS \"CUT\" "
				+ "from \"SHOP\".\"CUSTOMERS\" \"C\" group by \"C\".\"CITY\""), result);
	}

	@Test
	void convertsAProcedureWithTwoHandlersIntoOneExceptionSection() {
		String procedure = "CREATE DEFINER=`root`@`localhost` PROCEDURE `p_first`(OUT p_id INT)\n"
				+ "BEGIN\n"
				+ "  DECLARE done INT DEFAULT 0;\n"
				+ "  DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = 1;\n"
				+ "  DECLARE EXIT HANDLER FOR SQLEXCEPTION SET p_id = -1;\n"
				+ "  SELECT id INTO p_id FROM t_item LIMIT 1;\n"
				+ "END";

		assertTrue(squeeze(convert(procedure)).endsWith("AS DECLARE done INT DEFAULT 0; "
				+ "BEGIN SELECT id INTO p_id FROM t_item LIMIT 1; "
				+ "EXCEPTION WHEN NO_DATA_FOUND THEN SET done = 1; WHEN SQLEXCEPTION THEN SET p_id = -1; END"),
				convert(procedure));
	}

	@Test
	void convertsAnEventIntoJobCalls() {
		String event = "CREATE DEFINER=`root`@`localhost` EVENT `ev_daily` ON SCHEDULE EVERY 1 day STARTS '2024-01-01 10:30:00' "
				+ "ON COMPLETION NOT PRESERVE ENABLE COMMENT \"clears old notes\" DO DELETE FROM t_note WHERE note = 'old'";

		// The unit is read in any case, the start time keeps its minutes (%i), the job takes the
		// name without back quotes, and the quotes of the body and the comment are those of
		// string literals.
		assertEquals("SP_CREATE_JOB('ev_daily', 1, 0, '', 0, 0, '', 0, 'clears old notes'); "
				+ "SP_JOB_CONFIG_START('ev_daily'); "
				+ "SP_ADD_JOB_STEP('ev_daily','STEP1',0,' BEGIN DELETE FROM t_note WHERE note = ''old''; END ', 3, 1, 0, 0, '', 0); "
				+ "SP_ADD_JOB_SCHEDULE('ev_daily', 'SCH1', 1, 1, 1, 0, 0, DATE_FORMAT( '2024-01-01 10:30:00','%H:%i:%S'), NULL, "
				+ "DATE_FORMAT( '2024-01-01 10:30:00','%Y:%m:%d'), NULL, 'clears old notes'); "
				+ "SP_JOB_CONFIG_COMMIT('ev_daily')",
				squeeze(convert(event)));
		assertEquals("SP_DROP_JOB('ev_daily')", squeeze(convert("DROP EVENT IF EXISTS `ev_daily`")));
	}

	@Test
	void convertsYearWeekIntoTheNumberOfTheWeeksYearAndWeek() {
		// YEARWEEK('2021-01-01') is 202052 and YEARWEEK('2019-12-30', 3) is 202001: the year and week
		// are those of the week's first day, or of its fourth day where week 1 needs four days.
		assertEquals("select (YEAR(TIMESTAMPADD(DAY, 0 - MOD(DAYOFWEEK(d) + 6, 7), d)) * 100"
				+ " + FLOOR((DAYOFYEAR(TIMESTAMPADD(DAY, 0 - MOD(DAYOFWEEK(d) + 6, 7), d)) + 6) / 7)),"
				+ " (YEAR(TIMESTAMPADD(DAY, 3 - MOD(DAYOFWEEK(d) + 5, 7), d)) * 100"
				+ " + FLOOR((DAYOFYEAR(TIMESTAMPADD(DAY, 3 - MOD(DAYOFWEEK(d) + 5, 7), d)) + 6) / 7)) from t",
				convert("select yearweek(d), yearweek(d, 3) from t"));
	}

	@Test
	void onUpdateTriggerRefreshesTheColumnWhenAnotherColumnIsUpdated() {
		String result = convert("CREATE TABLE loan_audit (id INT PRIMARY KEY, `changed` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);");

		// A row trigger sets the column of the row being written, not of every row of the table.
		assertTrue(squeeze(result).contains(" :NEW.\"CHANGED\" := CURRENT_TIMESTAMP;"), result);
		// Any update fires the trigger; a value the update gives the column itself stays.
		assertTrue(squeeze(result).endsWith(" BEFORE UPDATE ON loan_audit FOR EACH ROW"
				+ " BEGIN IF NOT UPDATING(\"CHANGED\") THEN :NEW.\"CHANGED\" := CURRENT_TIMESTAMP; END IF; END;"), result);
	}

	@Test
	void onUpdateTriggersOfTwoColumnsKeepTheirOwnNames() {
		String result = convert("CREATE TABLE loan_audit (id INT PRIMARY KEY, `changed` TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,"
				+ " `checked` TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP);");

		// The second trigger does not replace the first.
		assertTrue(result.contains("TRIGGER \"TABLE_UPD_LOAN_AUDIT_CHANGED\" BEFORE UPDATE"), result);
		assertTrue(result.contains("TRIGGER \"TABLE_UPD_LOAN_AUDIT_CHECKED\" BEFORE UPDATE"), result);
	}
}

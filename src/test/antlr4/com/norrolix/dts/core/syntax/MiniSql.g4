/*
 * Tiny SQL-like grammar for the tests of BaseParser, BaseParserRuleContext and ErrorStrategy:
 * assignments separated by ";".
 */
grammar MiniSql;

options {
	superClass = BaseParser;
	contextSuperClass = BaseParserRuleContext;
}

script : statement (';' statement)* ';'? EOF ;

statement : ID '=' expr ;

expr : term (('+' | '-') term)* ;

term : ID | INT | '(' expr ')' ;

ID : [a-zA-Z_] [a-zA-Z_0-9]* ;

INT : [0-9]+ ;

WS : [ \t\r\n]+ -> channel(HIDDEN) ;

COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;

-- The PostgreSQL sample the job tests and the README's runs read (.ci/servers loads it).
DROP SCHEMA IF EXISTS shop CASCADE;
CREATE SCHEMA shop;
CREATE TABLE shop.customer (
	id SERIAL PRIMARY KEY,
	name VARCHAR(50) NOT NULL,
	city VARCHAR(30),
	born DATE,
	balance NUMERIC(10,2)
);
COMMENT ON TABLE shop.customer IS 'people who buy';
CREATE INDEX idx_customer_city ON shop.customer(city);
CREATE TABLE shop.orders (
	id INT PRIMARY KEY,
	customer_id INT,
	total NUMERIC(10,2),
	note TEXT,
	CONSTRAINT fk_orders_customer FOREIGN KEY (customer_id) REFERENCES shop.customer(id)
);
CREATE VIEW shop.rich AS SELECT id, name, balance FROM shop.customer WHERE balance > 1000;
INSERT INTO shop.customer(name, city, born, balance) VALUES
	('Ann', 'Oslo', '1980-01-31', 1500.50),
	('Bob', 'Rome', '1975-06-15', 20.00),
	('Chloé', NULL, NULL, 3000.00),
	('Dan, "the man"', 'Wuhan', '1999-12-01', NULL);
INSERT INTO shop.orders VALUES
	(1, 1, 99.90, 'first order'),
	(2, 1, 10.00, NULL),
	(3, 3, 250.25, 'gift; wrapped');

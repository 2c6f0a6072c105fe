-- The MariaDB sample the job tests and the README's runs read (.ci/servers loads it).
DROP DATABASE IF EXISTS shop;
CREATE DATABASE shop DEFAULT CHARACTER SET utf8mb4;
USE shop;
CREATE TABLE customer (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(50) NOT NULL,
	city VARCHAR(30),
	born DATE,
	balance DECIMAL(10,2)
) COMMENT 'people who buy';
CREATE INDEX idx_customer_city ON customer(city);
CREATE TABLE orders (
	id INT PRIMARY KEY,
	customer_id INT,
	total DECIMAL(10,2),
	note TEXT,
	CONSTRAINT fk_orders_customer FOREIGN KEY (customer_id) REFERENCES customer(id)
);
CREATE VIEW rich AS SELECT id, name, balance FROM customer WHERE balance > 1000;
INSERT INTO customer(name, city, born, balance) VALUES
	('Ann', 'Oslo', '1980-01-31', 1500.50),
	('Bob', 'Rome', '1975-06-15', 20.00),
	('Chloé', NULL, NULL, 3000.00),
	('Dan, "the man"', 'Wuhan', '1999-12-01', NULL);
INSERT INTO orders VALUES
	(1, 1, 99.90, 'first order'),
	(2, 1, 10.00, NULL),
	(3, 3, 250.25, 'gift; wrapped');

/*
 * Entity mapped to table example_book. @Table names the table, @Column marks each stored property,
 * and @Id with IDENTITY makes id the key that the database fills in on insert. The entity
 * description readers turn these annotations into the field metadata that the generated statements
 * use.
 */
package plus.ibatis.example;

import plus.ibatis.hbatis.core.IdStrategy;
import plus.ibatis.hbatis.core.annotation.Column;
import plus.ibatis.hbatis.core.annotation.Id;
import plus.ibatis.hbatis.core.annotation.Table;

@Table(name = "example_book")
public class Book {
    @Id(strategy = IdStrategy.IDENTITY)
    @Column
    private Long id;
    @Column
    private String title;
    @Column
    private String author;
    /**
     * Property year is stored in column pub_year, which is the column name that the create table
     * statement in Example declares.
     */
    @Column(name = "pub_year")
    private Integer year;

    public Book() {
    }

    /**
     * Leaves id null so that insert can fill it with the generated key.
     */
    public Book(String title, String author, Integer year) {
        this.title = title;
        this.author = author;
        this.year = year;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "Book{id=" + id + ", title='" + title + "', author='" + author + "', year=" + year + "}";
    }
}

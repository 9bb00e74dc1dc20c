; Foursquare's venue categories: concepts and names, made by UmkoUtils.createUmkoConcepts and generateAssertions (see README.md)
add concept nameString
add concept Food
add concept ItalianRestaurant
add concept PizzaPlace
add concept BurgerJoint
add concept CoffeeShop
add concept ArtsAndEntertainment
add concept Museum
add concept ArtMuseum
add concept HistoryMuseum
add concept HistoricSite
add concept OutdoorsAndRecreation
add concept Beach
add concept BotanicalGarden
add concept Forest
add concept MonumentLandmark
add concept ShopAndService
add concept Spa
add assertion (nameString Food "Food")
add assertion (nameString ItalianRestaurant "Italian Restaurant")
add assertion (nameString PizzaPlace "Pizza Place")
add assertion (nameString BurgerJoint "Burger Joint")
add assertion (nameString CoffeeShop "Coffee Shop")
add assertion (nameString ArtsAndEntertainment "Arts & Entertainment")
add assertion (nameString Museum "Museum")
add assertion (nameString ArtMuseum "Art Museum")
add assertion (nameString HistoryMuseum "History Museum")
add assertion (nameString HistoricSite "Historic Site")
add assertion (nameString OutdoorsAndRecreation "Outdoors & Recreation")
add assertion (nameString Beach "Beach")
add assertion (nameString BotanicalGarden "Botanical Garden")
add assertion (nameString Forest "Forest")
add assertion (nameString MonumentLandmark "Monument / Landmark")
add assertion (nameString ShopAndService "Shop & Service")
add assertion (nameString Spa "Spa")
